/*
 * Binds a device by verification code, then builds a chat group for it. The code field enables a
 * clear icon for any text and the bind button from four characters on. Each HTTP request carries a
 * tag, and the shared okCallBack routes dialogs, errors and replies by that tag. A new or
 * already-bound device is saved to preferences, then createGroup makes a chat group on a worker
 * thread, registers it with the server, posts a group message and asks the server to add the
 * device. showResult ends each path, and with skip set it opens the device info page or returns to
 * the caller.
 */
package com.brinelor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.constants.YLConstant;
import com.brinelor.robot.model.YLBaseResponseBean;
import com.brinelor.robot.model.YLBindDeviceBean;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLPopupWindowUtils;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.util.YLUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.unisound.unikar.karlibrary.model.DeviceUniqueInfo;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLAddDeviceActivity extends YLBaseActivity {
    /** 绑定设备的标识 */
    private final String BINDDEVICE = "bind_device";
    /** 请求网络创建群组的标识 */
    private final String CREATEGROUP = "create_group";
    /** 给群组添加机器的标识 */
    private final String ADD_DEVICE = "add_device";
    /** 标题 */
    TextView mTextTitle;
    /** 绑定的udid */
    private String mBindUdid;
    /** 绑定设备时，返回的dAppkey */
    private String mdAppkey;
    /** 返回 */
    private LinearLayout mBtnBack;
    /** 绑定 */
    Button mBtnBind;
    /** 删除验证码 */
    ImageView mImgDelete;
    /** 验证码 */
    EditText mEditCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the MATCH_PARENT params below size it inside rl_body.
        View contentView = getLayoutInflater().inflate(R.layout.yl_activity_add_device, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);

        findViewById(R.id.rl_right).setVisibility(View.GONE);

        // Runs after the content view is added, since the code field, bind button and clear icon
        // it looks up live in that layout.
        initView();
    }

    /**
     * 初始化view
     *
     */
    private void initView() {
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextTitle.setText(R.string.bind_device_str);
        mEditCode = (EditText) findViewById(R.id.edit_code);
        mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(clickListener);
        mBtnBind = (Button) findViewById(R.id.btn_bind);
        mBtnBind.setOnClickListener(clickListener);
        // Bind starts disabled and is enabled only once afterTextChanged sees at least four
        // characters.
        mBtnBind.setEnabled(false);
        mImgDelete = (ImageView) findViewById(R.id.img_delete);
        mImgDelete.setOnClickListener(clickListener);
        mImgDelete.setEnabled(false);
        // The clear icon is hidden and disabled until the field holds text.
        mImgDelete.setVisibility(View.INVISIBLE);
        mEditCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text shows and enables the clear icon, and an emptied field hides
                // and disables it again.
                if (s != null && !s.equals("") && s.length() > 0) {
                    mImgDelete.setEnabled(true);
                    mImgDelete.setVisibility(View.VISIBLE);
                } else {
                    mImgDelete.setEnabled(false);
                    mImgDelete.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Four or more characters enable bind: "ab12" enables it, while "ab1" disables it.
                if (s.toString().length() >= 4) {
                    mBtnBind.setEnabled(true);
                } else {
                    mBtnBind.setEnabled(false);
                }
            }
        });
    }

    /**
     * 按钮点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.img_delete:
                    // 清空验证码
                    mEditCode.setText("");
                    // Setting empty text also fires the watcher, which hides the icon and disables
                    // bind.
                    mImgDelete.setEnabled(false);
                    break;
                case R.id.btn_bind:
                    // An empty code gives a toast and sends no request.
                    if (!mEditCode.getText().toString().equals("")) {
                        bindDevice(mEditCode.getText().toString());
                    } else {
                        YLToaster.showShortToast(YLAddDeviceActivity.this, "验证码不能为空");
                    }
                    break;
                case R.id.btn_back:
                    // Result code 1001 hands the last bound udid back to the caller under
                    // edit_udid; it is null if nothing has been bound yet.
                    Intent intent = new Intent();
                    intent.putExtra("edit_udid", mBindUdid);
                    setResult(1001, intent);
                    finish();
                    leftToRight();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any outstanding bind and add-device requests, matched by the tags they were sent
        // with.
        OkHttpUtils.getInstance().cancelTag(BINDDEVICE);
        OkHttpUtils.getInstance().cancelTag(ADD_DEVICE);
    }

    /**
     * 隐藏虚拟键盘
     */
    @Override
    public void hideKeyboard() {
        try {
            // The focused view's window token is needed to hide the keyboard, so nothing happens
            // when no view has focus.
            View v = getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 按下时若需要则隐藏键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // YLUtils.isShouldHideInput decides from the focused view and the touch whether to
            // hide the keyboard, and the event still goes on to super either way.
            if (YLUtils.isShouldHideInput(v, ev)) {
                hideKeyboard();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 绑定设备
     *
     * @param code
     */
    private void bindDevice(String code) {
        // The BINDDEVICE tag makes okCallBack open the binding dialog first and route the reply to
        // the bind branch.
        HttpUtils.bindDevice(code, this, BINDDEVICE, okCallBack);
    }

    /**
     * 该方法定义了自定义请求后的回调监听
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

        @Override
        public void onBefore(Request request, Object tag) {
            // Only bind and add-device requests open a progress dialog here; create-group requests
            // open none.
            if (tag.toString().equals(BINDDEVICE)) {
                YLPopupWindowUtils.getInstance().showDialog(getString(R.string.binding), YLAddDeviceActivity.this);
            } else if (tag.toString().equals(ADD_DEVICE)) {
                YLPopupWindowUtils.getInstance().showDialog("添加设备中...", YLAddDeviceActivity.this);
            }
        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // Every failed request first closes the progress dialog that is open, then shows its
            // result.
            YLPopupWindowUtils.getInstance().dismissDialog();
            // A failed add-device request says so, then moves on as after a failed group creation.
            // A failed bind says so and stays.
            if (tag.toString().equals(ADD_DEVICE)) {
                showResult(getString(R.string.create_group_fail), true);
            } else if (tag.toString().equals(BINDDEVICE)) {
                showResult(getString(R.string.bind_fail), false);
            }
        }

        @Override
        public void onResponse(Object response, Object tag) {
            // Replies are routed by tag; the bind branch parses a YLBindDeviceBean and chooses
            // what to do by its err value.
            if (tag.toString().equals(BINDDEVICE)) {
                // 绑定设备
                if (response == null) {
                    // A null reply counts as a failed bind and keeps the user on this screen.
                    showResult(getString(R.string.bind_fail), false);
                } else {
                    YLBindDeviceBean bindBean = YLJsonParseUtil.json2Object(response.toString(), YLBindDeviceBean.class);
                    // An err of 0 is a new bind: udid and appkey are kept for the device info
                    // page, saved, and then the group is created.
                    if (bindBean != null && bindBean.getErr() == 0) {
                        mBindUdid = bindBean.getUdid();
                        mdAppkey = bindBean.getAppKey();
                        // With no current udid saved, this device becomes the current one;
                        // otherwise it is appended to the JSON list of the user's devices.
                        if (SharedPreferencesHelper.getUdId(YLAddDeviceActivity.this) == null
                                || SharedPreferencesHelper.getUdId(YLAddDeviceActivity.this).equals("")) {
                            SharedPreferencesHelper.setUdId(YLAddDeviceActivity.this, bindBean.getUdid());
                            SharedPreferencesHelper.setDeviceAppkey(YLAddDeviceActivity.this, bindBean.getAppKey());
                        } else {
                            List<DeviceUniqueInfo> deviceUniqueInfos = YLJsonParseUtil
                                    .json2DeviceUniqueInfoArray(SharedPreferencesUtils.getUserUdid(YLAddDeviceActivity.this));
                            // A null list from the parser starts an empty one, so the first extra
                            // device still gets saved.
                            if (deviceUniqueInfos == null) {
                                deviceUniqueInfos = new ArrayList<DeviceUniqueInfo>();
                            }
                            DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                            deviceUniqueInfo.setUdid(bindBean.getUdid());
                            deviceUniqueInfo.setdAppkey(bindBean.getAppKey());
                            // indexOf compares with equals, so the entry is added only if no equal
                            // entry is listed; the list is written back either way.
                            if (deviceUniqueInfos.indexOf(deviceUniqueInfo) < 0) {
                                deviceUniqueInfos.add(deviceUniqueInfo);
                            }
                            SharedPreferencesUtils.setUserUdid(YLAddDeviceActivity.this,
                                    YLJsonParseUtil.object2Json(deviceUniqueInfos));
                        }
                        // Group creation starts only after the udid and appkey are saved.
                        createGroup(bindBean.getUdid());
                    } else if (bindBean != null
                            && (bindBean.getErr() == 3002 || bindBean.getErr() == 3010)) {
                        // For err 3002 or 3010 the server's message is shown and the user stays
                        // here to retry.
                        showResult(bindBean.getMsg(), false);
                    } else if (bindBean != null
                            && bindBean.getErr() == 3012) {
                        //设备已绑定
                        mBindUdid=null;
                        // On this path mBindUdid stays null, so the later showResult finishes with
                        // code 1002 instead of opening the device info page; the udid is still
                        // saved the same way as for a new bind.
                        if (bindBean != null && bindBean.getUdid() != null) {
                            if (SharedPreferencesHelper.getUdId(YLAddDeviceActivity.this) == null
                                    || SharedPreferencesHelper.getUdId(YLAddDeviceActivity.this).equals("")) {
                                SharedPreferencesHelper.setUdId(YLAddDeviceActivity.this, bindBean.getUdid());
                                SharedPreferencesHelper.setDeviceAppkey(YLAddDeviceActivity.this, bindBean.getAppKey());
                            } else {
                                List<DeviceUniqueInfo> deviceUniqueInfos = YLJsonParseUtil
                                        .json2DeviceUniqueInfoArray(SharedPreferencesUtils.getUserUdid(YLAddDeviceActivity.this));
                                if (deviceUniqueInfos == null) {
                                    deviceUniqueInfos = new ArrayList<DeviceUniqueInfo>();
                                }
                                DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                                deviceUniqueInfo.setUdid(bindBean.getUdid());
                                deviceUniqueInfo.setdAppkey(bindBean.getAppKey());
                                if (deviceUniqueInfos.indexOf(deviceUniqueInfo) < 0) {
                                    deviceUniqueInfos.add(deviceUniqueInfo);
                                }
                                SharedPreferencesUtils.setUserUdid(YLAddDeviceActivity.this,
                                        YLJsonParseUtil.object2Json(deviceUniqueInfos));
                            }
                           // Builds the group for the already-bound device as well.
                           createGroup(bindBean.getUdid());
                        }
                    } else if (bindBean != null) {
                        // Any other err shows the server message, or the generic bind failure when
                        // that message is null.
                        if (bindBean.getMsg() != null) {
                            showResult(bindBean.getMsg(), false);
                        } else {
                            showResult(getString(R.string.bind_fail), false);
                        }
                    } else {
                        // A reply that cannot be parsed counts as a failed bind.
                        showResult(getString(R.string.bind_fail), false);
                    }
                }

            } else if (tag.toString().equals(CREATEGROUP)) {
                // 创建群组

            } else if (tag.toString().equals(ADD_DEVICE)) {
                // 添加设备
                YLBaseResponseBean addBean = YLJsonParseUtil.json2Object(response.toString(), YLBaseResponseBean.class);
                // A return code equal to CODE_REQUEST_SUCC_YL reports group success and anything
                // else reports failure; both then leave the screen through skip.
                showResult(getString(addBean != null && YLConstant.CODE_REQUEST_SUCC_YL.equals(addBean.getReturnCode())
                        ? R.string.create_group_success : R.string.create_group_fail), true);
            } else {
                // Replies with any other tag only close the dialog.
                YLPopupWindowUtils.getInstance().dismissDialog();
            }
        }
    };

    /**
     * 显示结果提示，skip 为 true 时关闭后跳转
     *
     * @param info
     * @param skip
     */
    private void showResult(final String info, final boolean skip) {
        // The Runnable closes the dialog and leaves the screen only when skip is true; with skip
        // false the user stays to try again.
        YLPopupWindowUtils.getInstance().showResult(info, new Runnable() {
            @Override
            public void run() {
                YLPopupWindowUtils.getInstance().dismissDialog();
                if (skip) {
                    // A null mBindUdid, as on the already-bound path, returns code 1002 to the
                    // caller; otherwise the device info page opens with request code 1000.
                    if (mBindUdid == null) {
                        Intent intent = new Intent();
                        intent.putExtra("edit_udid", mBindUdid);
                        setResult(1002, intent);
                        finish();
                    } else {
                        // 返回该设备基本信息页面
                        Intent intent = new Intent(YLAddDeviceActivity.this, YLDeviceInfoActivity.class);
                        intent.putExtra("udid", mBindUdid);
                        intent.putExtra("dAppkey", mdAppkey);
                        intent.putExtra("from", "YLAddDeviceActivity");
                        // This screen stays open so onActivityResult can pass the info page's 1001
                        // result back to its own caller.
                        startActivityForResult(intent, 1000);
                    }
                    leftToRight();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the info page started above returns 1001, this screen finishes with 1001 and the
        // bound udid.
        if (requestCode == 1000 && resultCode == 1001) {
            Intent intent = new Intent();
            intent.putExtra("edit_udid", mBindUdid);
            setResult(1001, intent);
            finish();
            leftToRight();
        }
    }

    /**
     * 点击后退接口
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with result 1001 and edit_udid, the same as the title-bar back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("edit_udid", mBindUdid);
            setResult(1001, intent);
            finish();
            leftToRight();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);

        }
    }

    /**
     * 系统默认按钮
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

    /**
     * 创建群组
     */
    private void createGroup(final String device_id) {
        try {
            // Shown before the worker thread starts; the runnables posted back to the UI thread
            // close it on both success and failure.
            YLPopupWindowUtils.getInstance().showDialog("创建中...", this);
            new Thread(new Runnable() {

                public void run() {
                    String desc = "KAR chat";
                    String[] members = new String[] {};
                    try {
                        EMGroupManager.EMGroupOptions option = new EMGroupManager.EMGroupOptions();
                        // Groups allow up to 100 members and need approval to join, and the member
                        // list starts empty.
                        option.maxUsers = 100;
                        String reason = "快加入吧";
                        // The invitation reason is the current user's name placed between the two
                        // fixed phrases.
                        reason = EMClient.getInstance().getCurrentUser() + reason + "我的群组";
                        option.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval;
                        // This synchronous SDK call throws HyphenateException on failure, which
                        // the catch below turns into a failed-group result.
                        final EMGroup mEMGroup = EMClient.getInstance().groupManager()
                                .createGroup("我的群组", desc, members, reason, option);
                        // Registers the new group's id and name with the server under CREATEGROUP;
                        // that reply lands in the empty CREATEGROUP branch of onResponse.
                        HttpUtils.createGroup(YLAddDeviceActivity.this, CREATEGROUP, mEMGroup.getGroupId(), mEMGroup.getGroupName(),
                                okCallBack);
                        // The dialog, the group message and the add-device request run back on the
                        // UI thread, using the new group id and the bound device id.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                sendTextMessage("创建群组成功", mEMGroup);
                                YLPopupWindowUtils.getInstance().dismissDialog();
                                HttpUtils.addDevice(YLAddDeviceActivity.this, ADD_DEVICE, mEMGroup.getGroupId(), device_id,
                                        okCallBack);
                            }
                        });

                    } catch (HyphenateException e) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                YLPopupWindowUtils.getInstance().dismissDialog();
                                // A failed group creation still ends through showResult with skip,
                                // the same as a failed add-device request.
                                showResult(getString(R.string.create_group_fail), true);
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception e1) {
            Log.e("Exception", e1.getMessage().toString());
        }
    }

    @Override
    protected void receivedMsg(String message) {

    }

    /**
     * Sends a text message into the new group, tagged with type cmd_cg and an empty nickName.
     */
    protected void sendTextMessage(String message, EMGroup mEMGroup) {
        EMMessage mMessage = EMMessage.createTxtSendMessage(message, mEMGroup.getGroupId());
        // 设置发送人的姓名
        mMessage.setAttribute("nickName", "");
        mMessage.setAttribute("type", "cmd_cg");
        if (mMessage != null) {
            // GroupChat makes the SDK treat the group id as the recipient rather than a single
            // user.
            mMessage.setChatType(EMMessage.ChatType.GroupChat);
            EMClient.getInstance().chatManager().sendMessage(mMessage);
        }
    }
}
