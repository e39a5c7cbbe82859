/*
 * Lets the user pick bound devices to add to, or remove from, a group, chosen by the intent's
 * "type". On start it requests the user's bound devices. It filters them against the "device_list"
 * udids, keeping those not yet in the group for adding and those already in it for removal. It
 * then fetches details in batches of up to one hundred and appends each batch to mDevInfoList,
 * which backs the list adapter. The action button joins the selected udids with commas and sends
 * an add or delete request. A single callback dispatches every reply by its tag, and success
 * returns result code 1001 to the caller.
 */
package com.brinelor.robot.ui.chat;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.adapter.YLManagerDeviceAdapter;
import com.brinelor.robot.model.YLBaseResponseBean;
import com.brinelor.robot.model.YLDeviceInfoBean;
import com.brinelor.robot.model.YLMyDeviceBean;
import com.brinelor.robot.ui.YLBaseActivity;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLPopupWindowUtils;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.view.YLExpandListView;
import com.unisound.unikar.karlibrary.model.DeviceUniqueInfo;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 添加设备，移除设备
 *
 */
public class YLManagerDeviceActivity extends YLBaseActivity implements View.OnClickListener {
    /**
     * Group being edited, read from the "groupId" extra and sent with every add or delete request.
     */
    private String mGroupId;
    private YLExpandListView mLvDevice;
    private final String ADD_DEVICE = "add_device";
    private final String DELETE_DEVICE = "delete_device";
    private final String MYDEVICE = "my_device";
    private final String DEVICEINFO = "device_info";
    private YLManagerDeviceAdapter mAdapter;
    /**
     * Detail entries shown in the list. Batch replies append to it, and each entry's selection
     * flag decides which udids the button sends.
     */
    private List<YLDeviceInfoBean.DeviceInfo> mDevInfoList;

    /**
     * 区别是添加，还是移除设备
     * type: 0 添加  1 移除
     */
    private int mType = 0;
    /**
     * Udids passed in the "device_list" extra and used to filter the bound devices. When it is
     * null nothing is filtered and the full bound list is saved to preferences.
     */
    private List<String> mDeviceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.yl_em_activity_manager_device, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        mGroupId = getIntent().getStringExtra("groupId");
        // A missing extra defaults to 0, the add mode.
        mType = getIntent().getIntExtra("type", 0);
        mDeviceList = getIntent().getStringArrayListExtra("device_list");

        TextView text_title = (TextView) findViewById(R.id.text_title);
        Button btn_manager = (Button) findViewById(R.id.btn_manager);

        // Only the title and button labels differ between modes here.
        if (mType == 0) {
            text_title.setText(getText(R.string.chat_add_device));
            btn_manager.setText(getText(R.string.add));
        } else {
            text_title.setText(getText(R.string.chat_remove_device));
            btn_manager.setText(getText(R.string.remove));
        }
        TextView text_right = (TextView) findViewById(R.id.text_right);
        text_right.setVisibility(View.VISIBLE);
        text_right.setText(getText(R.string.cancel));
        text_right.setOnClickListener(this);
        findViewById(R.id.btn_back).setVisibility(View.GONE);
        btn_manager.setOnClickListener(this);

        mLvDevice = (YLExpandListView) findViewById(R.id.lv_device);
        // Starts the load chain: bound devices first, then their details through getDeviceInfo.
        getMyBindDevice();
    }

    /**
     * Finishes without the left-to-right transition used by the cancel label.
     */
    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_manager:
                // Both modes build the same comma-joined list of selected udids and differ only in
                // prompt texts and the endpoint called.
                if (mType == 0) {
                    if (mDevInfoList != null && mDevInfoList.size() > 0) {
                        String device_id = "";
                        for (YLDeviceInfoBean.DeviceInfo item : mDevInfoList) {
                            if (item.isSelect()) {
                                device_id += item.getUdid() + ",";
                            }
                        }
                        // Checked before trimming, since substring(0, -1) on an empty string would
                        // throw.
                        if (device_id.length() == 0) {
                            YLToaster.showShortToast(this, "请选择需要添加的设备");
                            return;
                        }
                        // Drops the trailing comma: selecting A and B gives "A,B," and then "A,B".
                        device_id = device_id.substring(0, device_id.length() - 1);
                        Log.e("device_id", device_id);
                        YLPopupWindowUtils.getInstance().showDialog("添加设备中...", this);
                        HttpUtils.addDevice(this, ADD_DEVICE, mGroupId, device_id, okCallBack);
                    } else {
                        YLToaster.showShortToast(this, "你还没有绑定设备");
                    }
                } else {
                    if (mDevInfoList != null && mDevInfoList.size() > 0) {
                        String device_id = "";
                        for (YLDeviceInfoBean.DeviceInfo item : mDevInfoList) {
                            if (item.isSelect()) {
                                device_id += item.getUdid() + ",";
                            }
                        }
                        if (device_id.length() == 0) {
                            YLToaster.showShortToast(this, "请选择需要移除的设备");
                            return;
                        }
                        device_id = device_id.substring(0, device_id.length() - 1);
                        Log.e("device_id", device_id);
                        YLPopupWindowUtils.getInstance().showDialog("移除设备中...", this);
                        HttpUtils.delDevice(this, DELETE_DEVICE, mGroupId, device_id, okCallBack);
                    } else
                        YLToaster.showShortToast(this, "你还没有绑定设备");
                }
                break;
            case R.id.text_right:
                finish();
                leftToRight();
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels all four tags, because any of the requests may still be pending when the screen
        // closes.
        OkHttpUtils.getInstance().cancelTag(ADD_DEVICE);
        OkHttpUtils.getInstance().cancelTag(DELETE_DEVICE);
        OkHttpUtils.getInstance().cancelTag(MYDEVICE);
        OkHttpUtils.getInstance().cancelTag(DEVICEINFO);
    }

    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            YLPopupWindowUtils.getInstance().dismissDialog();
        }

        @Override
        public void onResponse(Object response, Object tag) {
            // One callback serves all four requests, and the tag picks the branch that parses the
            // body.
            if (tag.toString().equals(ADD_DEVICE)) {
                YLBaseResponseBean responseInfo = YLJsonParseUtil.json2Object(response.toString(), YLBaseResponseBean.class);
                if (responseInfo != null) {
                    // "0000" is the only return code treated as success; any other code shows the
                    // server's message and closes the dialog.
                    if (responseInfo.getReturnCode().equals("0000")) {
                        showResult(getString(R.string.add_device_success), true);
                    } else {
                        YLPopupWindowUtils.getInstance().dismissDialog();
                        YLToaster.showShortToast(YLManagerDeviceActivity.this, responseInfo.getMessage());
                    }
                } else {
                    YLPopupWindowUtils.getInstance().dismissDialog();
                }
            } else if (tag.toString().equals(DELETE_DEVICE)) {
                YLBaseResponseBean responseInfo = YLJsonParseUtil.json2Object(response.toString(), YLBaseResponseBean.class);
                if (responseInfo != null) {
                    if (responseInfo.getReturnCode().equals("0000")) {
                        showResult(getString(R.string.remove_device_success), true);
                    } else {
                        YLPopupWindowUtils.getInstance().dismissDialog();
                        YLToaster.showShortToast(YLManagerDeviceActivity.this, responseInfo.getMessage());
                    }
                } else {
                    YLPopupWindowUtils.getInstance().dismissDialog();
                }
            } else if (tag.toString().equals(MYDEVICE)) {
                YLMyDeviceBean deviceBean = YLJsonParseUtil.json2Object(response.toString(), YLMyDeviceBean.class);
                if (deviceBean != null && deviceBean.getSet() != null) {
                    // With no bound devices the list is set to an empty adapter and no detail
                    // request is made.
                    if (deviceBean.getSet().size() == 0) {
                        mDevInfoList = new ArrayList<>();
                        mAdapter = new YLManagerDeviceAdapter(YLManagerDeviceActivity.this, mDevInfoList);
                        mLvDevice.setAdapter(mAdapter);
                    } else {
                        List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<>();
                        if (mDeviceList != null) {
                            // Add mode keeps bound devices absent from mDeviceList, and remove
                            // mode keeps those present. For example, with bound A, B, C and a
                            // group list of B, add offers A and C, while remove offers only B.
                            if (mType == 0) {
                                for (YLMyDeviceBean.Udid item : deviceBean.getSet()) {
                                    if (!mDeviceList.contains(item.getUdid())) {
                                        DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                                        deviceUniqueInfo.setdAppkey(item.getdAppkey());
                                        deviceUniqueInfo.setUdid(item.getUdid());
                                        deviceUniqueInfos.add(deviceUniqueInfo);
                                    }
                                }
                            } else {
                                for (YLMyDeviceBean.Udid item : deviceBean.getSet()) {
                                    if (mDeviceList.contains(item.getUdid())) {
                                        DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                                        deviceUniqueInfo.setdAppkey(item.getdAppkey());
                                        deviceUniqueInfo.setUdid(item.getUdid());
                                        deviceUniqueInfos.add(deviceUniqueInfo);
                                    }
                                }
                            }
                        } else {
                            for (YLMyDeviceBean.Udid item : deviceBean.getSet()) {
                                DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                                deviceUniqueInfo.setdAppkey(item.getdAppkey());
                                deviceUniqueInfo.setUdid(item.getUdid());
                                deviceUniqueInfos.add(deviceUniqueInfo);
                            }

                            // Only this unfiltered path stores the bound list, as JSON, through
                            // setUserUdid.
                            SharedPreferencesUtils.setUserUdid(YLManagerDeviceActivity.this, YLJsonParseUtil.object2Json(deviceUniqueInfos));
                        }
                        // If filtering leaves nothing, an empty list is shown instead of sending
                        // detail requests.
                        if (deviceUniqueInfos.size() == 0) {
                            mDevInfoList = new ArrayList<>();
                            mAdapter = new YLManagerDeviceAdapter(YLManagerDeviceActivity.this, mDevInfoList);
                            mLvDevice.setAdapter(mAdapter);
                        } else {
                            getDeviceInfo(deviceUniqueInfos);
                        }
                    }
                } else {
                    YLToaster.showShortToast(YLManagerDeviceActivity.this, "获取设备列表失败");
                }
            } else if (tag.toString().equals(DEVICEINFO)) {
                YLDeviceInfoBean deviceListBean = YLJsonParseUtil.json2Object(response.toString(), YLDeviceInfoBean.class);
                if (deviceListBean != null && deviceListBean.getDevInfoList() != null) {
                    // Created here when getDeviceInfo found it null; later batches append to the
                    // same list.
                    if (mDevInfoList == null) {
                        mDevInfoList = new ArrayList<>();
                    }
                    mDevInfoList.addAll(deviceListBean.getDevInfoList());
                    // The adapter is rebuilt after each batch, so the list grows as replies
                    // arrive, in the order they come back.
                    mAdapter = new YLManagerDeviceAdapter(YLManagerDeviceActivity.this, mDevInfoList);
                    mLvDevice.setAdapter(mAdapter);
                } else {
                    YLToaster.showShortToast(YLManagerDeviceActivity.this, "获取设备列表失败");
                }
            } else {
                // An unrecognised tag only closes the dialog.
                YLPopupWindowUtils.getInstance().dismissDialog();
            }
        }
    };

    private void getMyBindDevice() {
        HttpUtils.getMyBindDevice(this, MYDEVICE, okCallBack);
    }

    /**
     * 获取设备信息，每次请求最多100个设备
     */
    private void getDeviceInfo(List<DeviceUniqueInfo> deviceUniqueInfos) {
        if (deviceUniqueInfos != null && deviceUniqueInfos.size() > 0) {
            // Ceiling of size / 100; for example, 250 devices give (250 + 99) / 100 = 3 batches of
            // 100, 100 and 50.
            int count = (deviceUniqueInfos.size() + 99) / 100;
            if (mDevInfoList != null) {
                // Cleared before sending so that reloading does not duplicate entries; the
                // DEVICEINFO branch then refills it batch by batch.
                mDevInfoList.clear();
            }
            for (int i = 0; i < count; i++) {
                List<DeviceUniqueInfo> deviceUniqueInfos_item = new ArrayList<>();
                for (int j = 0; j < 100; j++) {
                    // Stops filling a batch once the index passes the end, which only happens in
                    // the last batch.
                    if (i * 100 + j < deviceUniqueInfos.size()) {
                        deviceUniqueInfos_item.add(deviceUniqueInfos.get(i * 100 + j));
                    } else {
                        break;
                    }
                }
                // Every batch uses the same tag and callback, so each reply lands in the
                // DEVICEINFO branch and is appended.
                HttpUtils.getDeviceInfoNew(YLManagerDeviceActivity.this, DEVICEINFO, deviceUniqueInfos_item, okCallBack);
            }
        }
    }

    private void showResult(String info, final boolean skip) {
        YLPopupWindowUtils.getInstance().showResult(info, new Runnable() {
            @Override
            public void run() {
                YLPopupWindowUtils.getInstance().dismissDialog();
                if (skip) {
                    // Result code 1001 tells the caller that an add or remove succeeded before
                    // this screen closes.
                    YLManagerDeviceActivity.this.setResult(1001);
                    finish();
                    leftToRight();
                }
            }
        });
    }

    @Override
    protected void receivedMsg(String msg) {

    }
}
