/*
 * A shared base activity that puts every screen in a common header layout and wires in the push
 * channel used to talk to the device. On each resume it registers its listener with the push
 * manager. That listener sends capability and version reports when the channel connects. When the
 * push client reports a token error, it re-initialises the client or refreshes the access token,
 * and falls back to logging out. Incoming messages update the device status and selected-program
 * JSON kept in SharedPreferences, then go to the subclass's receivedMsg on the UI thread. The
 * class also handles the header animation, title text, keyboard, screen transitions and
 * double-click throttling.
 */
package com.brinelor.robot.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.brinelor.robot.R;
import com.brinelor.robot.constants.YLConstant;
import com.brinelor.robot.model.YLDeviceStatusBean;
import com.brinelor.robot.model.YLDeviceStatusMessage;
import com.brinelor.robot.model.YLPlayerItem;
import com.brinelor.robot.model.YLResponseBean;
import com.brinelor.robot.model.YLSelectStoryData;
import com.brinelor.robot.model.YLVersionStatus;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLStatusBarUtil;
import com.brinelor.robot.util.YLToaster;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unisound.lib.push.CommonPushManager;
import com.unisound.lib.push.bean.PushParam;
import com.unisound.lib.push.intf.IpushListener;
import com.unisound.unikar.karlibrary.iot.DeviceCapacityReport;
import com.unisound.unikar.karlibrary.iot.IotMessageEnum;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.MacUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;
import com.unisound.unikar.karlibrary.util.Utils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import taobe.tec.jcc.JChineseConvertor;

/**
 * Subclasses inherit a layout set in onCreate, so they must place their own views in it rather
 * than calling setContentView again. The finish broadcast registered in onCreate lets any sender
 * close every live instance at once.
 */
public abstract class YLBaseActivity extends FragmentActivity implements View.OnClickListener {

    protected TextView mTitle;
    /**
     * Minimum gap in milliseconds between two clicks that judgeClikFast accepts.
     */
    private static final long DEFINE_TIME = 1000L;
    private long mStartTime;
    private long mEndTime;
    private ImageView mIvLine;
    private View mIncludeHead;

    /**
     * Counts token-error reconnect attempts; it is reset only in onCreate, so the limit applies
     * per activity instance.
     */
    private int mConnectTime = 0;
    /**
     * Tag passed with the refresh-token HTTP call; okCallBack.onResponse acts only on responses
     * carrying this tag.
     */
    private final String REFRESHTOKENREQUEST = "refresh_token_request";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.yl_activity_base);

        // A result of 0 from the status bar helper picks a black parent background; any other
        // result uses the header colour.
        int result = YLStatusBarUtil.StatusBarLightMode(this);
        LinearLayout ll_parent = (LinearLayout)findViewById(R.id.ll_parent);
        if(result == 0){
            ll_parent.setBackgroundColor(getResources().getColor(R.color.color_black));
        }else {
            ll_parent.setBackgroundColor(getResources().getColor(R.color.color_header));
        }

        mIvLine = (ImageView) findViewById(R.id.iv_line);
        mIncludeHead = findViewById(R.id.include_head);
        mConnectTime = 0;

        // The receiver is registered in onCreate and unregistered in onDestroy, so it lives for
        // the whole activity.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("finish_karrobot_app_yl");
        registerReceiver(finishReceiver, mFilter);
    }

    /**
     * Closes this activity when the shared finish action is broadcast; other actions are ignored.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "finish_karrobot_app_yl":
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Lets a subclass re-attach this activity's listener to the shared push manager at times other
     * than onResume.
     */
    protected void setPushListener() {
        CommonPushManager.getInstance().setListener(pushListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on each resume, so the activity that was resumed last is the one whose
        // listener was set last.
        CommonPushManager.getInstance().setListener(pushListener);

        LinearInterpolator lir = new LinearInterpolator();

        // makeInAnimation with true slides the divider in from the left, and with false slides the
        // header in from the right; both run for 650 ms at a constant speed.
        Animation left_animation = AnimationUtils.makeInAnimation(this, true);
        left_animation.setDuration(650);//设置动画持续时间
        left_animation.setInterpolator(lir);

        mIvLine.setAnimation(left_animation);

        Animation right_animation = AnimationUtils.makeInAnimation(this, false);
        right_animation.setDuration(650);//设置动画持续时间
        right_animation.setInterpolator(lir);
        mIncludeHead.setAnimation(right_animation);
        Bugtags.onResume(this);
    }


    /**
     * On API 19 and 20 the status bar is only made translucent. From API 21 that flag is cleared
     * again, and the layout is drawn under a transparent status bar that the window paints itself.
     */
    @SuppressLint("NewApi")
    public void initStatusBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // failures are swallowed to keep onDestroy from crashing.
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch events are passed to Bugtags before normal dispatch, matching the Bugtags onResume
        // and onPause hooks.
        Bugtags.onDispatchTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Called on the UI thread with the raw text of every pushed message, after any preference
     * updates; exceptions thrown here are caught and dropped by the caller.
     */
    protected abstract void receivedMsg(String message);

    public void rightToLeft() {
        overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
    }

    public void leftToRight() {
        overridePendingTransition(R.anim.yl_push_right_in, R.anim.yl_push_right_out);
    }

    /**
     * Uses the focused view's window token, so nothing happens when no view has focus.
     */
    protected void hideKeyboard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title view is looked up on every call. When the Taiwan language setting is active, the
     * text is converted from Simplified to Traditional Chinese, and it stays unconverted if the
     * converter fails to load.
     */
    public void setTitle(String titleStr) {
        mTitle = (TextView) findViewById(R.id.text_title);
        if (SharedPreferencesUtils.isTWLanguage(this)) {
            try {
                JChineseConvertor jChineseConvertor = JChineseConvertor.getInstance();
                titleStr = jChineseConvertor.s2t(titleStr);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mTitle.setText(titleStr);
    }

    protected void showKeyboard() {
        // show the keyboard for the focused view
        try {
            // getCurrentFocus may be null; any exception from showing the keyboard is logged and
            // ignored.
            InputMethodManager keyboard = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-initialises the push client with the stored access token, the phone ID and the account ID
     * as extras. It is called after a token-error retry and after a successful token refresh.
     */
    private void initPushClient() {
        PushParam param = new PushParam();
        String appKey = "YOUR_APP_KEY";
        String appSecret = "YOUR_APP_SECRET";
        param.setAppKey(appKey);
        param.setAppSecret(appSecret);
        String accessToken = SharedPreferencesHelper.getAccessToken(YLBaseActivity.this);
        param.setToken(accessToken);
        String udid = Utils.getPhoneID(this);
        param.setUdid(udid);
        // Extras are sent as a single "ka=<accountId>" string.
        param.setExtras("ka=" + SharedPreferencesHelper.getAccountId(this));
        //初始化消息推送服务
        CommonPushManager.getInstance().initPushClient(this, param);
    }

    //判断点击是否过于频繁
    public boolean judgeClikFast() {
        // The first call always returns false because mStartTime starts at 0. A later call within
        // 1000 ms returns true without moving mStartTime. For example, clicks at 5000, 5800 and
        // 6100 give false, true and false, because 6100 - 5000 is 1100.
        mEndTime = System.currentTimeMillis();//记录当前的系统时间

        if ((mEndTime - mStartTime) <= DEFINE_TIME) {//如果和上次记录的时间间隔不大于1秒
            return true;
        } else {
            mStartTime = mEndTime;//赋值给记录时间的全局变量
            return false;
        }
    }

    //监听消息推送接口
    public IpushListener pushListener = new IpushListener() {
        // Once connected, sends two JSON messages in order: a device capability report filled with
        // the app key, phone ID, app version and MAC address, then a version status carrying the
        // account ID and version "1.1".
        @Override
        public void onChannelConnected() {
            //连接成功
            DeviceCapacityReport deviceCapacityReport = new DeviceCapacityReport();
            deviceCapacityReport.getMB().getDS().getUI().getPT().getDI().setAppKey("YOUR_APP_KEY");
            deviceCapacityReport.getMB().getDS().getUI().getPT().getDI().setUdid(Utils.getPhoneID(YLBaseActivity.this));
            deviceCapacityReport.getMB().getDS().getUI().getPT().getDI().setAppVersion(String.valueOf(Utils.getVersion(YLBaseActivity.this)));
            deviceCapacityReport.getMB().getDS().getUI().getPT().getDI().setMac(MacUtils.getMacAddr());

            String sendMessage = YLJsonParseUtil.object2Json(deviceCapacityReport);
            CommonPushManager.getInstance().sendMessage(sendMessage);
            YLVersionStatus versionStatus = new YLVersionStatus();
            // Integer.parseInt throws if the stored account ID is empty or not numeric, which
            // would stop the version message from being sent.
            versionStatus.setKa(Integer.parseInt(SharedPreferencesHelper.getAccountId(YLBaseActivity.this)));
            versionStatus.setVer("1.1");
            String versionMessage = YLJsonParseUtil.object2Json(versionStatus);
            CommonPushManager.getInstance().sendMessage(versionMessage);
            Log.e("Connected", "Connected");
        }

        // Only a "token_error" disconnect triggers recovery; every disconnect message is logged.
        @Override
        public void onChannelDisConnected(String message) {
            if (message.equals("token_error")) {
                SharedPreferences preferences = getSharedPreferences("karrobot_shared", MODE_PRIVATE);
                String accessToken = SharedPreferencesHelper.getAccessToken(YLBaseActivity.this);
                long flushTokenTimeStamp = preferences.getLong("flushToken_timestamp", 0);
                // A quick reconnect is tried only while the counter is 0 to 3, which allows at
                // most four attempts. It also needs the stored refresh-token expiry not to have
                // passed and an access token to be present. Otherwise recovery moves to the UI
                // thread.
                if (mConnectTime <= 3 && System.currentTimeMillis() <= flushTokenTimeStamp && !TextUtils.isEmpty(accessToken)) {
                    mConnectTime++;
                    initPushClient();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With no network, only a toast is shown and nothing stored is
                            // changed.
                            if(!Utils.isNetworkAvailable(YLBaseActivity.this)){//网络不通时仅提示
                                YLToaster.showShortToast(YLBaseActivity.this,"网络断开，请检查网络");
                            }else {
                                SharedPreferences preferences = getSharedPreferences("karrobot_shared", MODE_PRIVATE);
                                long flushTokenTimeStamp = preferences.getLong("flushToken_timestamp", 0);
                                // If the refresh token has expired (or its timestamp is the
                                // default 0), the refresh token and timestamp are cleared and the
                                // home activity opens with a logout flag. Otherwise the stored
                                // refresh token is used to get a new access token.
                                if (System.currentTimeMillis() > flushTokenTimeStamp) {
                                    preferences.edit().putString("flushToken", "").commit();
                                    preferences.edit().putLong("flushToken_timestamp", 0).commit();
                                    YLToaster.showShortToast(YLBaseActivity.this, "token失效，请重新登录");
                                    Log.e("logout", "token失效，请重新登录");
                                    Intent logout_intent = new Intent(YLBaseActivity.this, YLHomeActivity.class);
                                    logout_intent.putExtra("logout", true);
                                    startActivity(logout_intent);
                                } else {
                                    refreshAccessToken(preferences.getString("flushToken", ""));
                                }
                            }
                        }
                    });
                }
            }
            Log.e("DisConnected", message);
        }

        // Device messages of type NONE are routed by their JSON "id". A parse failure or missing
        // id leaves id at -1, and the message is then read as a list of device status entries. For
        // IACT only the message is logged. Every type is finally passed to receivedMsg.
        @Override
        public void onReceivedMsg(IotMessageEnum type, final Object body, final String message) {
            Log.e("message", message);
            if (type.equals(IotMessageEnum.NONE)) {
                //区分设备上下线和播放状态
                int id = -1;
                // A non-object payload such as a JSON array makes the cast fail, which is what
                // sends list messages to the -1 branch.
                try{
                    JsonParser parse = new JsonParser();  //创建json解析器
                    JsonObject json = (JsonObject) parse.parse(message);  //创建jsonObject对象
                    id = json.get("id").getAsInt();  //得到"id"的值
                }catch (Exception e){

                }

                // For each list entry with id 1005 whose udid matches a stored device, that
                // device's online flag is set to the entry's status. The whole list is then saved
                // back. Nothing is saved if either list fails to parse.
                if (id == -1) {
                    //设备状态更新协议：1005
                    String deviceStatusStr = SharedPreferencesUtils.getDeviceStatus(YLBaseActivity.this);
                    List<YLDeviceStatusBean.DeviceStatus> deviceStatusList = YLJsonParseUtil.json2DeviceStatusArray(deviceStatusStr);
                    List<YLDeviceStatusMessage> deviceStatusMessageList = YLJsonParseUtil.json2DeviceStatusMessageArray(message);
                    if (deviceStatusList != null && deviceStatusMessageList != null) {
                        for (YLDeviceStatusMessage deviceStatusMessage : deviceStatusMessageList) {
                            for (YLDeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                                if (deviceStatusMessage.getUdid().equals(deviceStatus.getUdid()) && deviceStatusMessage.getId() == 1005) {
                                    deviceStatus.setOnline(deviceStatusMessage.getStatus());
                                }
                            }
                        }
                        deviceStatusStr = YLJsonParseUtil.object2Json(deviceStatusList);
                        SharedPreferencesUtils.setDeviceStatus(YLBaseActivity.this, deviceStatusStr);
                    }
                } else if (id == 1006) {
                    String deviceStatusStr = SharedPreferencesUtils.getDeviceStatus(YLBaseActivity.this);
                    List<YLDeviceStatusBean.DeviceStatus> deviceStatusList = YLJsonParseUtil.json2DeviceStatusArray(deviceStatusStr);
                    YLDeviceStatusMessage deviceStatusMessage = YLJsonParseUtil.json2Object(message, YLDeviceStatusMessage.class);
                    if (deviceStatusList != null) {
                        for (YLDeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                            if (deviceStatusMessage.getUdid().equals(deviceStatus.getUdid()) && deviceStatusMessage.getId() == 1006) {
                                if(deviceStatusMessage.getStatus() == 1){//停止
                                    deviceStatus.setPlaying(1);
                                }else if(deviceStatusMessage.getStatus() == 2){//播放
                                    deviceStatus.setPlaying(2);
                                }else if(deviceStatusMessage.getStatus() == 3){//在线
                                    deviceStatus.setOnline(1);
                                }else if(deviceStatusMessage.getStatus() == 4){//暂停
                                    deviceStatus.setPlaying(2);
                                }
                            }
                        }
                        deviceStatusStr = YLJsonParseUtil.object2Json(deviceStatusList);
                        SharedPreferencesUtils.setDeviceStatus(YLBaseActivity.this, deviceStatusStr);
                    }
                } else if (id == 1003) {
                    YLPlayerItem playerItem = YLJsonParseUtil.json2Object(message, YLPlayerItem.class);
                    if (playerItem != null) {
                        String udid = SharedPreferencesHelper.getUdId(YLBaseActivity.this);
                        if (udid.equals(playerItem.getUdid())) {
                            SharedPreferences preferences = getSharedPreferences("karrobot_shared", MODE_PRIVATE);
                            YLSelectStoryData selectStoryData = new YLSelectStoryData();
                            selectStoryData.setAlbum(playerItem.getName());
                            selectStoryData.setSubfolder(playerItem.getArtist());
                            selectStoryData.setfID(playerItem.getFileID());
                            String data = YLJsonParseUtil.object2Json(selectStoryData);
                            preferences.edit().putString("select_program", data).commit();
                        }
                    }
                }
            } else if (type.equals(IotMessageEnum.IACT)) {
                if (message != null) {
                    Log.e("IACT", message);
                }
            }
            // Always runs, whatever the type, so subclasses see every message, including ones
            // already handled above.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        receivedMsg(message);
                    } catch (Exception e) {

                    }

                }
            });

        }

    };

    /**
     * Handles the refresh-token HTTP call. Any error, or a response that is null, unparseable or
     * not the success code, sends the user to the home screen with a logout flag.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            YLToaster.showShortToast(YLBaseActivity.this, "token失效，请重新登录");
            Intent logout_intent = new Intent(YLBaseActivity.this, YLHomeActivity.class);
            logout_intent.putExtra("logout", true);
            startActivity(logout_intent);
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(REFRESHTOKENREQUEST)) {
                if (response != null) {
                    YLResponseBean responseBean = YLJsonParseUtil.json2Object(response.toString(), YLResponseBean.class);
                    if (responseBean != null && responseBean.getReturnCode().equals(YLConstant.CODE_REQUEST_SUCC_YL)) {
                        // The new access token is stored before initPushClient, which reads it
                        // back from preferences.
                        SharedPreferencesHelper.setAccessToken(YLBaseActivity.this, responseBean.getResult().getAccessToken());
                        initPushClient();
                    } else {
                        YLToaster.showShortToast(YLBaseActivity.this, "token失效，请重新登录");
                        Intent logout_intent = new Intent(YLBaseActivity.this, YLHomeActivity.class);
                        logout_intent.putExtra("logout", true);
                        startActivity(logout_intent);
                    }
                } else {
                    YLToaster.showShortToast(YLBaseActivity.this, "token失效，请重新登录");
                    Intent logout_intent = new Intent(YLBaseActivity.this, YLHomeActivity.class);
                    logout_intent.putExtra("logout", true);
                    startActivity(logout_intent);
                }
            }

        }
    };

    private void refreshAccessToken(String flushToken) {
        HttpUtils.getAccessToken(flushToken, YLBaseActivity.this, REFRESHTOKENREQUEST, okCallBack);
    }

    /**
     * Only saves the selection to the shared "select_program" preference with an empty subfolder;
     * nothing is sent from here.
     */
    public void play(long fID, String album) {
        SharedPreferences preferences = getSharedPreferences("karrobot_shared", MODE_PRIVATE);
        YLSelectStoryData selectStoryData = new YLSelectStoryData();
        selectStoryData.setAlbum(album);
        selectStoryData.setSubfolder("");
        selectStoryData.setfID(fID);
        String data = YLJsonParseUtil.object2Json(selectStoryData);
        preferences.edit().putString("select_program", data).commit();
    }

}
