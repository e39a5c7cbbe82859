/*
 * Backs one device's management screen, identified by the "udid" and "dAppkey" extras, with its
 * name, avatar, battery, storage card, sleep time and TTS voice. onCreate builds a one-element
 * DeviceUniqueInfo list and sends an info request and a status request. Every HTTP call here
 * passes okCallBack together with a tag string, and okCallBack routes each response by comparing
 * that tag, then fills the shared view and state fields. Row clicks either open other activities
 * or start the unbind, sleep-time and voice-list flows, and those flows come back through
 * okCallBack. Leaving through either back path returns result code 1001 with "edit_udid" once the
 * cover was changed or a "from" extra was given, and onDestroy cancels every tag.
 */
package com.brinelor.robot.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.adapter.YLSetDeviceSleepTimeAdapter;
import com.brinelor.robot.model.YLBindBean;
import com.brinelor.robot.model.YLDeviceBasicInfo;
import com.brinelor.robot.model.YLDeviceBasicInfoBean;
import com.brinelor.robot.model.YLDeviceInfoBean;
import com.brinelor.robot.model.YLResponseCommonBean;
import com.brinelor.robot.model.YLUserInfoBean;
import com.brinelor.robot.util.YLImageLoaderUtils;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLPopupWindowUtils;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.view.YLCircleImageView;
import com.unisound.unikar.karlibrary.model.DeviceUniqueInfo;
import com.unisound.unikar.karlibrary.model.PronInfoBean;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLDeviceInfoActivity extends YLBaseActivity implements  ViewTreeObserver.OnGlobalLayoutListener{
    /**
     * Each tag is used both as the OkHttp cancel tag in onDestroy and as the key that okCallBack
     * compares with tag.toString(), so the six values must stay distinct.
     */
    private final String      UBINDDEVICE      = "ubind_device";
    private final String      DEVICEINFO       = "device_info";
    private final String      EDITDEVICE       = "edit_device";
    private final String      DEVICESTATUS     = "device_status";
    private final String      DEVICESLEEPTIME  = "device_sleep_time";
    private final String      GET_PRON_LIST    = "get_pron_list";
    /**
     * Request code passed when starting YLDeviceDetailInfoActivity.
     */
    private final int         SET_DEVICE_INFO  = 0;    // 修改设备信息请求码
    /**
     * Request code for YLTtsChangeActivity; onActivityResult reads "ttsPronouncePersonId" back
     * only when this code comes with RESULT_OK.
     */
    private final int         SET_TTS          = 3;   //设置发音人
    LinearLayout              btn_back;
    private YLCircleImageView mImgUserAvatar;
    private TextView          mEditDeviceNickName;
    private String            udid;
    /**
     * Only checked against null: any non-null "from" extra makes both back paths set result 1001,
     * even if nothing was edited.
     */
    private String            from;
    private PopupWindow       dialog;
    private ImageView         iv_battery;
    private TextView          tv_battery;
    private ImageView         iv_sd;
    private TextView          tv_sd;
    private String            dAppkey;
    private Context           mContext;
    /**
     * Stays null until a DEVICEINFO response carries a non-empty list, so the cover-row click
     * guards against null before reading it.
     */
    private YLDeviceInfoBean.DeviceInfo mDeviceInfo;
    /**
     * Set to true only after YLDeviceDetailInfoActivity returns RESULT_OK; together with "from" it
     * decides whether leaving reports result 1001.
     */
    private boolean           mIsUpdateCover = false;
    private Uri               mImageUri;
    /**
     * Computed once when the class loads from the external storage directory; initView turns it
     * into mImageUri.
     */
    private final static String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory()+"/temp.jpg";//temp file
    /**
     * Starts at -1, which is also the first entry offered in the sleep-time list. A status
     * response overwrites it from sleepIdleTime, and a value of -2 makes the sleep row show a "not
     * supported yet" toast instead of the popup. A successful DEVICESLEEPTIME response sets it to
     * select_time.
     */
    private int               mCurrentSleepTime     = -1;
    PopupWindow mSleepTimePopBottom;
    private File              tempFile;
    /**
     * The voice id reported by the status response. When it is still 0 at the moment the voice
     * screen opens, 2 is sent in its place.
     */
    private int               mTtsPronouncePersonId = 0;
    private boolean           isDatePicker          = true;

    /**
     * The activity's content frame; this activity registers itself there as a global layout
     * listener in onCreate and removes itself in onDestroy.
     */
    FrameLayout mViewContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The screen layout is inflated without a parent and then added into rl_body with
        // MATCH_PARENT params. initView looks up its views through the activity, so it must run
        // after addView.
        View contentView = getLayoutInflater().inflate(
                R.layout.yl_activity_device_info, null);
        mViewContent = (FrameLayout) findViewById(android.R.id.content);
        mViewContent.getViewTreeObserver().addOnGlobalLayoutListener(this);
        RelativeLayout layout_body = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layout_body.addView(contentView, params);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        udid = getIntent().getStringExtra("udid");
        from = getIntent().getStringExtra("from");
        dAppkey = getIntent().getStringExtra("dAppkey");
        initView();
        // Empty udid or dAppkey extras leave that field unset instead of setting an empty value.
        // The same single-element list feeds both requests, and each response is handled
        // separately by its tag.
        List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<>();
        DeviceUniqueInfo     deviceUniqueInfo = new DeviceUniqueInfo();
        if(!TextUtils.isEmpty(dAppkey)) {
            deviceUniqueInfo.setdAppkey(dAppkey);
        }
        if(!TextUtils.isEmpty(udid)) {
            deviceUniqueInfo.setUdid(udid);
        }
        deviceUniqueInfos.add(deviceUniqueInfo);
        getDeviceInfo(deviceUniqueInfos);
        getDeviceStatus(deviceUniqueInfos);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(UBINDDEVICE);
        OkHttpUtils.getInstance().cancelTag(DEVICEINFO);
        OkHttpUtils.getInstance().cancelTag(EDITDEVICE);
        OkHttpUtils.getInstance().cancelTag(DEVICESTATUS);
        OkHttpUtils.getInstance().cancelTag(DEVICESLEEPTIME);
        OkHttpUtils.getInstance().cancelTag(GET_PRON_LIST);
        if(null != mViewContent) {
            mViewContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    protected void receivedMsg(String message) {
    }

    private void initView() {
        mImageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION));
        mIsUpdateCover = false;
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        findViewById(R.id.btn_complete).setOnClickListener(clickListener);
        findViewById(R.id.rlSolution).setOnClickListener(clickListener);
        findViewById(R.id.rl_ubind).setOnClickListener(clickListener);
        findViewById(R.id.rl_bb).setOnClickListener(clickListener);
        findViewById(R.id.rl_modify_cover).setOnClickListener(clickListener);
        findViewById(R.id.rl_modify_wifi).setOnClickListener(clickListener);
        findViewById(R.id.rl_alarm_clock_mg).setOnClickListener(clickListener);
        findViewById(R.id.rl_change_tts_model_mg).setOnClickListener(clickListener);
        findViewById(R.id.rl_device_sleep).setOnClickListener(clickListener);
        findViewById(R.id.rl_bind_user_manage).setOnClickListener(clickListener);
        setTitle("设备管理");
        mImgUserAvatar = (YLCircleImageView) findViewById(R.id.img_user_avatar);
        //电量图标
        iv_battery = (ImageView) findViewById(R.id.iv_battery);
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        //存储卡
        iv_sd = (ImageView) findViewById(R.id.iv_sd);
        tv_sd = (TextView) findViewById(R.id.tv_sd);

        mEditDeviceNickName = (TextView) findViewById(R.id.edit_device_nick_name);
    }

    /**
     * Handles the back key itself, the same way as the btn_back branch of clickListener: set
     * result 1001 with "edit_udid" when needed, finish, play the left-to-right transition and
     * return false. Other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsUpdateCover || null != from) {
                Intent intent = new Intent();
                intent.putExtra("edit_udid", udid);
                setResult(1001, intent);
            }
            finish();
            leftToRight();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * A null or empty nickname falls back to the udid, so nickName "" shows the udid. The avatar
     * URL is loaded into the circle view with yl_icon_avatar1 as the default image.
     */
    private void updateDeviceInfo() {
        if (null != mDeviceInfo) {
            if(null != mDeviceInfo.getNickName()) {
                mEditDeviceNickName.setText(!mDeviceInfo.getNickName().equals("") ? mDeviceInfo.getNickName() : mDeviceInfo.getUdid());
            } else {
                mEditDeviceNickName.setText(mDeviceInfo.getUdid());
            }
            YLImageLoaderUtils.getInstance().getImgFromNetByUrl(mDeviceInfo.getAvatarURL(), mImgUserAvatar,R.drawable.yl_icon_avatar1);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

    /**
     * Shows the "changeing" progress dialog and sends the udid with the nickname view's current
     * text. The EDITDEVICE branch of okCallBack either finishes the screen through showResult or
     * dismisses this dialog and shows a toast.
     */
    private void updateInfo(String udid) {
        YLPopupWindowUtils.getInstance().showDialog(getString(R.string.changeing),
                YLDeviceInfoActivity.this);
        ArrayMap<String, String> requestStrs = new ArrayMap<String, String>();
        requestStrs.put("udid", udid);
        requestStrs.put("nickName", mEditDeviceNickName.getText()
                .toString());
        HttpUtils.updateDeviceInfo(requestStrs, this, EDITDEVICE,
                okCallBack);
    }

    private void getDeviceInfo(List<DeviceUniqueInfo> deviceUniqueInfo) {
        HttpUtils.getDeviceInfoNew(this, DEVICEINFO,
                deviceUniqueInfo, okCallBack);
    }

    private void getDeviceStatus(List<DeviceUniqueInfo> deviceUniqueInfo) {
        HttpUtils.getDeviceStatusNew(this, DEVICESTATUS,
                deviceUniqueInfo, okCallBack);
    }

    /**
     * Builds a full-screen popup on a transparent ColorDrawable. Setting a background drawable
     * lets the outside-touch setting take effect. Confirm sends the unbind request and closes the
     * popup, cancel only closes it. A touch that reaches the root view, meaning one the buttons
     * did not take, also closes it.
     */
    private void showUbindDialog() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.yl_dialog_wifi_unable, null);
        dialog = new PopupWindow(view);
        Button btn_set = (Button) view.findViewById(R.id.btn_set);
        btn_set.setText(R.string.ubind_dialog_sure);
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                geUbindDevice();
                dialog.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.tv_title))
                .setText(R.string.ubind_dialog_title);
        TextView text_back = (TextView) view.findViewById(R.id.text_back);
        text_back.setText(R.string.ubind_dialog_cancel);
        text_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return true;
            }
        });
        dialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setTouchable(true);
        dialog.setFocusable(true);
        dialog.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0);
        dialog.setBackgroundDrawable(dw);
        dialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,0,0);

    }

    /**
     * The response arrives under UBINDDEVICE, and onBefore shows the "ubinding" progress dialog
     * for that tag.
     */
    private void geUbindDevice() {
        HttpUtils.geUbindDevice(udid, this, UBINDDEVICE, okCallBack);
    }

    /**
     * The Runnable first dismisses the popup dialog. With skip true it also sets result 1001 with
     * "edit_udid" and finishes; the unbind and edit success paths use true, the unbind failure
     * uses false.
     */
    private void showResult(String info, final boolean skip) {
        YLPopupWindowUtils.getInstance().showResult(info,
                new Runnable() {
                    @Override
                    public void run() {
                        YLPopupWindowUtils.getInstance().dismissDialog();
                        if (skip) {
                            Intent intent = new Intent();
                            intent.putExtra("edit_udid", udid);
                            setResult(1001, intent);
                            finish();
                            leftToRight();
                        }
                    }
                });
    }

    /**
     * One listener serves every row and the back button, and it dispatches on the clicked view's
     * id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_modify_cover:
                    // Nickname and avatar are passed only after mDeviceInfo has loaded. The screen
                    // is started for result so that a RESULT_OK reply marks the cover as updated
                    // and reloads the info.
                    Intent device_intent = new Intent(YLDeviceInfoActivity.this,YLDeviceDetailInfoActivity.class);
                    device_intent.putExtra("udid",udid);
                    device_intent.putExtra("dAppkey",dAppkey);
                    if(null != mDeviceInfo) {
                        if(mDeviceInfo.getNickName() != null) {
                            device_intent.putExtra("user_name",mDeviceInfo.getNickName());
                        }
                        device_intent.putExtra("user_avatar",mDeviceInfo.getAvatarURL());
                    }
                    startActivityForResult(device_intent, SET_DEVICE_INFO);
                    rightToLeft();
                    break;
                case R.id.rl_alarm_clock_mg:
                    Intent alarmIntent = new Intent(YLDeviceInfoActivity.this, YLAlarmClockMgActivity.class);
                    alarmIntent.putExtra("udid",udid);
                    startActivity(alarmIntent);
                    rightToLeft();
                    break;
                case R.id.rl_bind_user_manage:
                    Intent bind_user_manage_intent = new Intent(YLDeviceInfoActivity.this,YLBindUserManageActivity.class);
                    bind_user_manage_intent.putExtra("udid", udid);
                    bind_user_manage_intent.putExtra("dAppkey", dAppkey);
                    startActivity(bind_user_manage_intent);
                    rightToLeft();
                    break;
                case R.id.rl_change_tts_model_mg:
                    // Does not open the voice screen directly: it first fetches the voice list,
                    // and the GET_PRON_LIST branch of okCallBack starts YLTtsChangeActivity.
                    getPronList(udid);
                    break;
                case R.id.rl_bb:
                    Intent bb_intent = new Intent(YLDeviceInfoActivity.this,YLDeviceBBInfoActivity.class);
                    bb_intent.putExtra("udid",udid);
                    bb_intent.putExtra("dAppkey",dAppkey);
                    startActivity(bb_intent);
                    rightToLeft();
                    break;
                case R.id.rlSolution:
                    Intent intent = new Intent(YLDeviceInfoActivity.this,YLHelpActivity.class);
                    startActivity(intent);
                    rightToLeft();
                    break;
                case R.id.rl_device_sleep:
                    if(mCurrentSleepTime == -2) {
                        YLToaster.showShortToast(YLDeviceInfoActivity.this, "您的设备还不支持这个功能");
                    } else {
                        showSleepTimePop(v);
                    }
                    break;
                case R.id.rl_modify_wifi:
                    Intent connect_intent = new Intent(YLDeviceInfoActivity.this,YLConnectNetworkFirstStepActivity.class);
                    startActivity(connect_intent);
                    rightToLeft();
                    break;
                case R.id.rl_ubind:
                    showUbindDialog();
                    break;
                case R.id.btn_complete:
                    updateInfo(udid);
                    break;
                case R.id.btn_back:
                    // Same exit rule as onKeyDown: result 1001 is reported only when the cover
                    // changed or a "from" extra was given.
                    if (mIsUpdateCover || null != from) {
                        Intent back_intent = new Intent();
                        back_intent.putExtra("edit_udid", udid);
                        setResult(1001, back_intent);
                    }
                    finish();
                    leftToRight();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by every request in this activity. onBefore shows a progress dialog only for the
     * unbind and sleep-time tags, since updateInfo shows its own. onError dismisses whatever
     * dialog is showing, whatever the tag.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

        @Override
        public void onBefore(Request request, Object tag) {
            if (tag.toString().equals(UBINDDEVICE)) {
                YLPopupWindowUtils.getInstance().showDialog(getString(R.string.ubinding), YLDeviceInfoActivity.this);
            } else if(tag.toString().equals(DEVICESLEEPTIME)) {
                YLPopupWindowUtils.getInstance().showDialog(getString(R.string.set_sleep_time), YLDeviceInfoActivity.this);
            }
        }

        @Override
        public void onAfter(Object tag) {
        }

        @Override
        public void onError(Call call, Response response, Exception e,
                            Object tag) {
            YLPopupWindowUtils.getInstance().dismissDialog();
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(UBINDDEVICE)) {
                // 解绑
                YLUserInfoBean userInfoBean = YLJsonParseUtil.json2Object(response.toString(), YLUserInfoBean.class);
                if (null != userInfoBean && userInfoBean.getErr() == 0) {
                    String udid_str = SharedPreferencesHelper
                            .getUdId(YLDeviceInfoActivity.this);
                    if (udid_str.equals(udid)) {
                        SharedPreferencesHelper.setUdId(YLDeviceInfoActivity.this, "");
                        SharedPreferencesHelper.setDeviceAppkey(YLDeviceInfoActivity.this,"");
                    }
                    String userUdids = SharedPreferencesUtils.getUserUdid(YLDeviceInfoActivity.this);
                    List<DeviceUniqueInfo>  deviceUniqueInfos = YLJsonParseUtil.json2DeviceUniqueInfoArray(userUdids);
                    if(null != deviceUniqueInfos && deviceUniqueInfos.size()==1) {
                        if(deviceUniqueInfos.get(0).getUdid().equals(udid)) {
                            SharedPreferencesUtils.setUserUdid(YLDeviceInfoActivity.this, "");
                        }
                    }
                    showResult(getString(R.string.ubind_success), true);
                } else {
                    showResult(getString(R.string.ubind_fail), false);
                }
            } else if (tag.toString().equals(DEVICEINFO)) {
                // 获取设备信息
                YLPopupWindowUtils.getInstance().dismissDialog();
                // Only the first entry of devInfoList is used. A null bean or an empty or missing
                // list gives a "failed to get details" toast.
                YLDeviceInfoBean deviceInfoBean = YLJsonParseUtil.json2Object(response.toString(),YLDeviceInfoBean.class);
                if (null != deviceInfoBean && deviceInfoBean.getDevInfoList()!=null && deviceInfoBean.getDevInfoList().size() > 0) {
                    mDeviceInfo = deviceInfoBean.getDevInfoList().get(0);
                    updateDeviceInfo();
                } else {
                    YLToaster.showShortToast(YLDeviceInfoActivity.this,"获取设备详细信息失败");
                }
            } else if (tag.toString().equals(EDITDEVICE)) {
                // 修改设备信息
                YLBindBean bindBean = YLJsonParseUtil.json2Object(response.toString(), YLBindBean.class);
                // On success, any toast is cancelled and showResult finishes the screen with
                // result 1001. On failure, the progress dialog from updateInfo is dismissed here.
                if (null != bindBean && 0 == bindBean.getErr()) {
                    YLToaster.cancelToast();
                    showResult(getString(R.string.edit_success), true);
                } else {
                    YLPopupWindowUtils.getInstance().dismissDialog();
                    YLToaster.showShortToast(YLDeviceInfoActivity.this,"更新设备信息失败");
                }
            } else if (tag.toString().equals(DEVICESTATUS)) {
                // 获取设备状态
                YLDeviceBasicInfoBean deviceBasicInfoBean = YLJsonParseUtil.json2Object(response.toString(), YLDeviceBasicInfoBean.class);
                // Only the first list entry is read. The whole block sits in one try, so any
                // exception, including one from the storage card or sleep-time parsing after the
                // battery was already shown, resets the battery display to unknown. It also leaves
                // the remaining fields as they were.
                if (null != deviceBasicInfoBean && 0 == deviceBasicInfoBean.getErr()) {
                    if (null != deviceBasicInfoBean.getList() && deviceBasicInfoBean.getList().size() > 0) {
                        try {
                            if (deviceBasicInfoBean.getList().get(0).getOnline() == 1) {
                                // 设备在线，设置电量信息
                                if (deviceBasicInfoBean.getList().get(0).getBatPer().equals("-1%")) {
                                    // 正在充电
                                    tv_battery.setText(R.string.charging);
                                    iv_battery.setImageResource(R.drawable.yl_orientation_batterying);
                                    AnimationDrawable animationDrawable = (AnimationDrawable) iv_battery.getDrawable();
                                    animationDrawable.start();
                                } else {
                                    // The percent sign is stripped and the number divided by ten
                                    // to pick a drawable by name. For example, "75%" becomes 7,
                                    // giving icon_orientation_battery7, and "100%" gives
                                    // icon_orientation_battery10. A non-numeric value throws into
                                    // the catch below.
                                    tv_battery.setText(getString(R.string.device_electricity)+"\n"+getString(R.string.surplus)+deviceBasicInfoBean.getList().get(0).getBatPer());
                                    String batteryStr = deviceBasicInfoBean.getList().get(0).getBatPer();
                                    batteryStr = batteryStr.replace("%", "");
                                    int battery = ((Integer.parseInt(batteryStr)) / 10);
                                    iv_battery.setImageResource(getResourceByReflect("icon_orientation_battery"
                                            + battery));
                                }
                            } else {
                                // 设备离线，不显示电量
                                tv_battery
                                        .setText(R.string.unknown_electricity_title);
                                iv_battery.setImageResource(R.drawable.yl_icon_orientation_battery_off);
                            }
                            // The sdCard string is split on "/". One part is shown as-is with
                            // yl_icon_sd2. Two parts such as "3.2G/8G" show the second part in
                            // brackets and the first as available, with yl_icon_sd1. Three or more
                            // parts leave the storage views unchanged.
                            String[] sd_card = deviceBasicInfoBean.getList()
                                    .get(0).getSdCard().split("/");
                            if (sd_card.length == 1) {
                                iv_sd.setImageResource(R.drawable.yl_icon_sd2);
                                tv_sd.setText(sd_card[0]);

                            } else if (sd_card.length == 2) {
                                iv_sd.setImageResource(R.drawable.yl_icon_sd1);
                                tv_sd.setText("存储卡（" + sd_card[1]
                                        + "）" + sd_card[0] + "可用");
                            }
                            // Parsed only when present and non-empty, so a missing value keeps the
                            // previous mCurrentSleepTime. A non-numeric value throws into the
                            // catch.
                            if(deviceBasicInfoBean.getList().get(0).getSleepIdleTime() != null && !deviceBasicInfoBean.getList().get(0).getSleepIdleTime().equals("")) {
                                mCurrentSleepTime = Integer.parseInt(deviceBasicInfoBean.getList().get(0).getSleepIdleTime());
                            }
                            mTtsPronouncePersonId = deviceBasicInfoBean.getList().get(0).getTtsPronouncePersonId();
                        } catch (Exception e) {
                            tv_battery.setText(R.string.unknown_electricity_title);
                            iv_battery.setImageResource(R.drawable.yl_icon_orientation_battery_off);
                        }
                    }
                }
            } else if(tag.toString().equals(DEVICESLEEPTIME)) {
                YLPopupWindowUtils.getInstance().dismissDialog();
                // On errorCode 0 the value chosen in setDeviceSleepTime becomes current. A
                // non-zero code shows the server message, and an unparsable body shows a generic
                // failure toast.
                YLResponseCommonBean responseCommonBean = YLJsonParseUtil.json2Object(response.toString(),YLResponseCommonBean.class);
                if(responseCommonBean != null) {
                    if(responseCommonBean.getErrorCode() == 0) {
                        mCurrentSleepTime = select_time;
                    } else {
                        YLToaster.showShortToast(YLDeviceInfoActivity.this,responseCommonBean.getMessage());
                    }
                } else {
                    YLToaster.showShortToast(YLDeviceInfoActivity.this,"设置失败");
                }
            }else if (tag.toString().equals(GET_PRON_LIST)) {
                // 获取tts发音人 tts列表
                PronInfoBean pronInfoBean = YLJsonParseUtil.json2Object(response.toString(), PronInfoBean.class);
                // The list travels to YLTtsChangeActivity inside the intent, with a voice id of 2
                // substituted when none is known. The screen is started with SET_TTS so the chosen
                // id comes back to onActivityResult.
                if (null != pronInfoBean && pronInfoBean.getErrorCode() == 0) {
                    Intent ttsIntent = new Intent(YLDeviceInfoActivity.this, YLTtsChangeActivity.class);
                    ttsIntent.putExtra("udid", udid);
                    ttsIntent.putExtra("datas", pronInfoBean);
                    if(mTtsPronouncePersonId == 0) {
                        mTtsPronouncePersonId = 2;
                    }
                    ttsIntent.putExtra("ttsPronouncePersonId",mTtsPronouncePersonId);
                    startActivityForResult(ttsIntent, SET_TTS);
                    rightToLeft();
                } else if(pronInfoBean != null)
                {
                    YLToaster.showShortToast(YLDeviceInfoActivity.this, pronInfoBean.getMessage());
                } else {
                    YLToaster.showShortToast(YLDeviceInfoActivity.this, getResources().getString(R.string.tts_model_get_err));
                }
            } else {
                // Any other tag only dismisses the progress dialog.
                YLPopupWindowUtils.getInstance().dismissDialog();
            }
        }
    };

    /**
     * Offers the fixed choices -1, 10, 20, 30, 60 and 90 to the adapter together with the current
     * value. Each call builds a new full-screen popup that grows from the bottom and replaces the
     * reference in mSleepTimePopBottom, which setDeviceSleepTime later dismisses. A touch that
     * reaches the root view closes it.
     */
    private void showSleepTimePop(View v) {
        int[] time_list = new int[]{-1, 10, 20, 30, 60, 90};
        View       view    = LayoutInflater.from(this).inflate(R.layout.yl_dialog_set_device_sleep_time, null);
        ListView lv_time = (ListView) view.findViewById(R.id.lv_time);
        YLSetDeviceSleepTimeAdapter adapter = new YLSetDeviceSleepTimeAdapter(this,time_list,mCurrentSleepTime);
        lv_time.setAdapter(adapter);
        mSleepTimePopBottom     = new PopupWindow(view);
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                mSleepTimePopBottom.dismiss();
                return true;
            }
        });
        mSleepTimePopBottom.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mSleepTimePopBottom.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mSleepTimePopBottom.setTouchable(true);
        mSleepTimePopBottom.setFocusable(true);
        mSleepTimePopBottom.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0);
        mSleepTimePopBottom.setBackgroundDrawable(dw);
        mSleepTimePopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        mSleepTimePopBottom.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * Holds the last chosen sleep time until the server answers. It becomes mCurrentSleepTime only
     * on a successful DEVICESLEEPTIME response.
     */
    int select_time;
    /**
     * Public entry point for a chosen sleep time; it requires showSleepTimePop to have created
     * mSleepTimePopBottom. The popup is closed either way, but a request is sent only when the
     * choice differs: with 30 current, choosing 30 sends nothing.
     */
    public void setDeviceSleepTime(int time) {
        select_time = time;
        mSleepTimePopBottom.dismiss();
        if(mCurrentSleepTime != select_time) {
            HttpUtils.setDeviceSleepTime(udid,time,this,DEVICESLEEPTIME,okCallBack);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A reply with no extra keeps the current voice id, because the current value is the
        // default for getIntExtra.
        if(requestCode == SET_TTS && resultCode == Activity.RESULT_OK) {
            if(null != intent) {
                mTtsPronouncePersonId = intent.getIntExtra("ttsPronouncePersonId", mTtsPronouncePersonId);
            }
        } else if(requestCode == SET_DEVICE_INFO && resultCode == Activity.RESULT_OK) {
            // 修改封面成功
            mIsUpdateCover = true;
            List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<>();
            DeviceUniqueInfo     deviceUniqueInfo = new DeviceUniqueInfo();
            if(!TextUtils.isEmpty(dAppkey)) {
                deviceUniqueInfo.setdAppkey(dAppkey);
            }
            if(!TextUtils.isEmpty(udid)) {
                deviceUniqueInfo.setUdid(udid);
            }
            deviceUniqueInfos.add(deviceUniqueInfo);
            getDeviceInfo(deviceUniqueInfos);
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onGlobalLayout() {

    }

    /**
     * Looks up a drawable id by field name on R.drawable through reflection. For a static field,
     * the argument given to getInt is ignored. Any failure, such as a name with no matching field,
     * yields yl_icon_battery_off.
     */
    private int getResourceByReflect(String imageName) {
        Class drawable = R.drawable.class;
        Field  field   = null;
        int r_id;
        try {
            field = drawable.getField(imageName);
            r_id = field.getInt(field.getName());
        } catch (Exception e) {
            r_id = R.drawable.yl_icon_battery_off;
        }
        return r_id;
    }
    /**
     * The result arrives under GET_PRON_LIST, and on success that branch of okCallBack opens the
     * voice screen.
     */
    private void getPronList(String udid) {
        HttpUtils.getPronList(udid,this,GET_PRON_LIST,okCallBack);
    }

}
