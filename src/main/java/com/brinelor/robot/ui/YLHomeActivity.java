/*
 * Runs the app's main screen, a bottom bar of four tabs where each tab swaps a fragment into the
 * layout_fragment container and an indicator view slides under the chosen tab. onCreate builds the
 * layout, starts the push client, registers a chat connection listener and, when no device udid is
 * stored yet, requests the bound device list. The response callback stores that list for later
 * screens. Chat messages received between onResume and onStop, and invite callbacks from
 * YLEasemobHelper, all lead to refreshUIWithMessage, which acts only while tab 1 is showing. A new
 * intent carrying a true "logout" extra clears stored credentials and returns to the login screen.
 */
package com.brinelor.robot.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLMyDeviceBean;
import com.brinelor.robot.model.YLUserInfo;
import com.brinelor.robot.util.YLEasemobHelper;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLStatusBarUtil;
import com.brinelor.robot.util.YLUpdateAgentUtils;
import com.brinelor.robot.util.YLUserInfoUtils;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.unisound.lib.push.CommonPushManager;
import com.unisound.lib.push.bean.PushParam;
import com.unisound.unikar.karlibrary.model.DeviceUniqueInfo;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;
import com.unisound.unikar.karlibrary.util.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLHomeActivity extends YLBaseActivity {

    /**
     * Tag for the bound-device request: getMyBindDevice sends it, okCallBack.onResponse checks it
     * to recognise the reply, and onDestroy cancels any request still pending under it.
     */
    private final String MYDEVICE = "my_device";
    String TAG = YLHomeActivity.class.getSimpleName();

    private TextView mTvStory;
    private TextView mTvSelect;

    /**
     * X offset in pixels where the tab indicator was last moved; the next slide animation starts
     * from here.
     */
    private float mCurrentPos = 0;
    /**
     * Selected tab, 0 to 3. It blocks repeat clicks on tabs 1 and 2 and decides whether incoming
     * messages refresh the conversation list.
     */
    private int mCurrentTabIndex = 0;

    /**
     * Registered with YLEasemobHelper in initLayout, so invite events run the same unread refresh
     * as incoming chat messages.
     */
    YLEasemobHelper.InviteCallBack mInviteCallBack = new YLEasemobHelper.InviteCallBack() {
        @Override
        public void refresh() {
            refreshUIWithMessage();
        }
    };
    //两次返回键退出标识
    private long exitTime = 0;

    /**
     * Exits only on a second back press within 1000 ms. exitTime starts at 0, so the first press
     * always shows the toast. After a press at time t, a press at t+600 gives 600 ≤ 1000 and
     * finishes; a press at t+1500 shows the toast again and restarts the window.
     */
    public void exit() {
        if ((System.currentTimeMillis() - exitTime) > 1000) {
            Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Fragment currently shown in the container; updateFragment hides it when switching and does
     * nothing if asked to show it again.
     */
    private Fragment mCurrentFragment;
    /**
     * Kept across clicks so the story tab reuses one instance. The other tabs build a new fragment
     * each time they are entered.
     */
    private YLStoryHomeFragment mStoryHomeFragment;
    private FrameLayout layout_fragment;
    private RelativeLayout mBtnStory;
    private RelativeLayout btn_group;
    private RelativeLayout btn_interact;
    private RelativeLayout btn_user;
    private TextView tv_group;
    private TextView tv_interact;
    private TextView tv_user;
    /**
     * Held so refreshUIWithMessage can reach the conversation list. It is replaced by a fresh
     * instance whenever tab 1 is entered from another tab.
     */
    private YLFatherConversationListFragment mConversationListFragment;
    /**
     * Added to EMClient in onCreate and removed in onDestroy. It is built with this activity.
     */
    private YLEasemobHelper.MyConnectionListener mConnectionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yl_activity_home);
        // The returned status-bar mode picks the root background: result 0 gives black, any other
        // value gives the header color.
        int result = YLStatusBarUtil.StatusBarLightMode(this);
        LinearLayout ll_parent = (LinearLayout) findViewById(R.id.ll_home_parent);
        if (result == 0) {
            ll_parent.setBackgroundColor(getResources().getColor(R.color.color_black));
        } else {
            ll_parent.setBackgroundColor(getResources().getColor(R.color.color_header));
        }
        initLayout();
        initPushClient();

        // 检查新版本
        YLUpdateAgentUtils.getInstance().update(this);
        mConnectionListener = YLEasemobHelper.getInstance().new MyConnectionListener(this);
        EMClient.getInstance().addConnectionListener(mConnectionListener);

        // The bound devices are fetched only when no udid is stored; a null value and an empty
        // string both count as missing.
        String udid_str = SharedPreferencesHelper.getUdId(this);
        if (udid_str == null || udid_str.equals("")) {
            getMyBindDevice();
        }
        Log.e("手机型号", Build.MODEL);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

        // The back key goes to exit() and super.onKeyDown is not called for it, so the default
        // back handling there is skipped for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * The reply arrives in okCallBack.onResponse, which matches it by the MYDEVICE tag.
     */
    private void getMyBindDevice() {
        HttpUtils.getMyBindDevice(this, MYDEVICE, okCallBack);
    }

    private void initLayout() {
        layout_fragment = (FrameLayout) findViewById(R.id.layout_fragment);
        // Keeps the bottom tab bar drawn above the fragment container it shares the screen with.
        findViewById(R.id.ll_bottom_select).bringToFront();
        mBtnStory = (RelativeLayout) findViewById(R.id.btn_story);
        mBtnStory.setOnClickListener(this);
        btn_group = (RelativeLayout) findViewById(R.id.btn_group);
        btn_group.setOnClickListener(this);
        btn_interact = (RelativeLayout) findViewById(R.id.btn_interact);
        btn_interact.setOnClickListener(this);
        btn_user = (RelativeLayout) findViewById(R.id.btn_user);
        btn_user.setOnClickListener(this);

        mTvStory = (TextView) findViewById(R.id.tv_story);

        tv_group = (TextView) findViewById(R.id.tv_group);
        tv_interact = (TextView) findViewById(R.id.tv_interact);
        tv_user = (TextView) findViewById(R.id.tv_user);

        mTvSelect = (TextView) findViewById(R.id.tv_select);
        // On the first call mStoryHomeFragment is null, so a new one is built. It is also rebuilt
        // whenever its inner device fragment is null.
        if (mStoryHomeFragment == null || mStoryHomeFragment.mMyDeviceFragment == null) {
            mStoryHomeFragment = new YLStoryHomeFragment();
        }
        // The story tab is the starting tab; mCurrentTabIndex is already 0 and the indicator
        // offset already 0, so no animation is needed.
        updateFragment(mStoryHomeFragment);
        mBtnStory.setSelected(true);

        YLEasemobHelper.getInstance().setInviteCallBack(mInviteCallBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The story tab has no "already selected" guard. Each click re-runs the device refresh
            // below, even when this tab is showing.
            case R.id.btn_story:
                mCurrentTabIndex = 0;
                if (mStoryHomeFragment == null || mStoryHomeFragment.mMyDeviceFragment == null) {
                    mStoryHomeFragment = new YLStoryHomeFragment();
                }
                // The refresh runs only once the inner device fragment and its adapter exist. The
                // views are reloaded first; if the "chang_flag" entry in karrobot_shared reads
                // "change", the flag is cleared and the bound devices are fetched again.
                if (mStoryHomeFragment != null && mStoryHomeFragment.mMyDeviceFragment != null && mStoryHomeFragment.mMyDeviceFragment.mAdapter != null) {
                    mStoryHomeFragment.mMyDeviceFragment.flushViewDatas();
                    String flag = SharedPreferencesHelper.getInstance(getApplicationContext(), "karrobot_shared").getStringValue("chang_flag", "");
                    if (!TextUtils.isEmpty(flag)) {
                        if (flag.equals("change")) {
                            SharedPreferencesHelper.getInstance(getApplicationContext(), "karrobot_shared").saveStringValue("chang_flag", null);
                            mStoryHomeFragment.mMyDeviceFragment.getMyBindDevice();
                        }
                    }
                }
                // updateFragment does nothing if the story fragment is already current, so a
                // repeat click only replays the indicator animation to the same offset.
                onTabChange(0);
                updateFragment(mStoryHomeFragment);
                mBtnStory.setSelected(true);
                btn_group.setSelected(false);
                btn_interact.setSelected(false);
                btn_user.setSelected(false);
                mTvStory.setTextColor(getResources().getColor(R.color.white));
                tv_group.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
                tv_interact.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
                tv_user.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));

                break;
            case R.id.btn_group:
                // Clicks on the group tab while it is selected are ignored. Otherwise a new
                // conversation fragment is built and stored, and the previous one stays added but
                // hidden.
                if (mCurrentTabIndex != 1) {
                    mCurrentTabIndex = 1;
                    onTabChange(1);
                    mConversationListFragment = new YLFatherConversationListFragment();
                    updateFragment(mConversationListFragment);
                    mBtnStory.setSelected(false);
                    btn_group.setSelected(true);
                    btn_interact.setSelected(false);
                    btn_user.setSelected(false);
                    mTvStory.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
                    tv_group.setTextColor(getResources().getColor(R.color.white));
                    tv_interact.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
                    tv_user.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
                }

                break;
            case R.id.btn_interact:
                // Same guard as the group tab; a new interact fragment is created on each entry
                // and is reached afterwards only through mCurrentFragment.
                if (mCurrentTabIndex != 2) {
                    mCurrentTabIndex = 2;
                    onTabChange(2);
                    YLInteractFragment interactFragment = new YLInteractFragment();
                    updateFragment(interactFragment);
                    mBtnStory.setSelected(false);
                    btn_group.setSelected(false);
                    btn_interact.setSelected(true);
                    btn_user.setSelected(false);
                    mTvStory.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
                    tv_group.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
                    tv_interact.setTextColor(getResources().getColor(R.color.white));
                    tv_user.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
                }

                break;
            case R.id.btn_user:
                // No guard here, so every click on the user tab, even a repeat, builds and shows a
                // new user-center fragment.
                mCurrentTabIndex = 3;
                onTabChange(3);
                YLUserCenterFragment userCenterFragment = new YLUserCenterFragment();
                updateFragment(userCenterFragment);
                mBtnStory.setSelected(false);
                btn_group.setSelected(false);
                btn_interact.setSelected(false);
                btn_user.setSelected(true);
                mTvStory.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
                tv_group.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
                tv_interact.setTextColor(getResources().getColor(R.color.color_home_bottom_normal));
                tv_user.setTextColor(getResources().getColor(R.color.white));

                break;

            default:
                break;
        }
    }

    @Override
    protected void receivedMsg(String msg) {
        // Pushed messages are forwarded to the story fragment to update device status. The public
        // updateDeviceStatus below passes null to ask for the same update with no message.
        if (mStoryHomeFragment != null) mStoryHomeFragment.updateDeviceStatus(msg);
    }

    public void updateDeviceStatus() {
        if (mStoryHomeFragment != null) mStoryHomeFragment.updateDeviceStatus(null);
    }

    @Override
    protected void setPushListener() {
        super.setPushListener();
    }

    private void onTabChange(int position) {
        // Slides the indicator from the last offset to width × position. With a width of 270 px,
        // going from tab 0 to tab 2 animates 0→540; then going to tab 1 animates 540→270. A view
        // not yet laid out has width 0, so every target is 0.
        TranslateAnimation animation = new TranslateAnimation(mCurrentPos, mTvSelect.getWidth() * position, 0, 0);//平移动画
        mCurrentPos = mTvSelect.getWidth() * position;
        // The animation does not move the view's layout position, so fill-after is needed to keep
        // the indicator at the end offset.
        animation.setFillAfter(true);
        animation.setDuration(300);
        mTvSelect.startAnimation(animation);
    }

    private void updateFragment(Fragment fragment) {
        // Showing the fragment that is already current is a no-op, including the transition call.
        if (fragment != mCurrentFragment) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // The first use adds the fragment to the container, and later uses only show it. The
            // previous fragment is hidden in the same transaction, so only one is visible after
            // the commit.
            if (!fragment.isAdded()) {
                transaction.add(R.id.layout_fragment, fragment);
            } else {
                transaction.show(fragment);
            }
            if (mCurrentFragment != null) {
                transaction.hide(mCurrentFragment);
            }
            leftToRight();
            transaction.commit();
            mCurrentFragment = fragment;
        }
    }

    @Override
    public void onBackPressed() {
        leftToRight();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added here and removed in onStop, so chat messages update the UI only while the activity
        // is visible, and each resume is paired with one removal.
        EMClient.getInstance().chatManager().addMessageListener(mMessageListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 收到登出标识时，登出，回到登录页
        boolean isLogout = intent.getBooleanExtra("logout", false);
        // Only a true "logout" extra triggers logout; a missing extra defaults to false.
        if (isLogout) {
            logout();
        }
    }

    private void logout() {
        SharedPreferences sharedPreferences = getSharedPreferences("karrobot_shared", MODE_PRIVATE);
        // Each edit is committed on its own. The stored token becomes an empty string and its
        // timestamp 0.
        sharedPreferences.edit().putString("flushToken", "").commit();    // 将flushToken清除
        sharedPreferences.edit().putLong("flushToken_timestamp", 0).commit();    // 将flushToken_timestamp清除

        // User info is replaced with an empty YLUserInfo object and the stored device list with an
        // empty string. The next home screen therefore starts with no device data.
        YLUserInfoUtils.setUserInfo(this, new YLUserInfo());    // 清空用户信息
        SharedPreferencesUtils.setUserUdid(this, "");    // 清空用户设备信息
        EMClient.getInstance().logout(true);
        // Login is opened with "show_user_name" set, and this activity finishes so back cannot
        // return to it.
        Intent i = new Intent(YLHomeActivity.this, YLLoginActivity.class);
        i.putExtra("show_user_name", true);
        startActivity(i);
        finish();
        rightToLeft();
    }

    @Override
    protected void onStop() {
        EMClient.getInstance().chatManager().removeMessageListener(mMessageListener);
        super.onStop();
    }

    private void initPushClient() {
        PushParam param = new PushParam();
        param.setAppKey("YOUR_PUSH_APP_KEY");
        param.setAppSecret("YOUR_PUSH_APP_SECRET");
        String accessToken = SharedPreferencesHelper.getAccessToken(this);
        // The push client is identified by the stored access token, this phone's id as udid, and
        // extras of the form "ka=<account id>". For example, account id 42 gives "ka=42".
        param.setToken(accessToken);
        param.setUdid(Utils.getPhoneID(this));
        param.setExtras("ka=" + SharedPreferencesHelper.getAccountId(this));
        CommonPushManager.getInstance().initPushClient(this, param);
    }

    /**
     * Only ordinary and command messages trigger a refresh; read acks, delivery acks and message
     * changes are ignored.
     */
    EMMessageListener mMessageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            refreshUIWithMessage();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
            refreshUIWithMessage();
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> list) {

        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> list) {

        }

        @Override
        public void onMessageChanged(EMMessage emMessage, Object o) {

        }
    };

    // 获取我的绑定设备列表
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

        // Errors are ignored. The udid stays unset, so the next onCreate requests the bound
        // devices again.
        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {

        }

        @Override
        public void onResponse(Object response, Object tag) {
            // Replies under other tags fall through untouched.
            if (tag.toString().equals(MYDEVICE)) {
                YLMyDeviceBean myDeviceBean = YLJsonParseUtil.json2Object(response.toString(), YLMyDeviceBean.class);
                // Nothing is stored when parsing returns null or the device set is empty, which
                // also leads the next onCreate to request again.
                if (myDeviceBean != null && myDeviceBean.getSet() != null && myDeviceBean.getSet().size() > 0) {

                    // The first device in the set becomes the current device. With devices A and
                    // B, A's udid and appkey are saved here and both go into the JSON list below.
                    SharedPreferencesHelper.setUdId(YLHomeActivity.this, myDeviceBean.getSet().get(0).getUdid());
                    SharedPreferencesHelper.setDeviceAppkey(YLHomeActivity.this, myDeviceBean.getSet().get(0).getdAppkey());

                    List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<DeviceUniqueInfo>();
                    for (YLMyDeviceBean.Udid item : myDeviceBean.getSet()) {
                        DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                        deviceUniqueInfo.setdAppkey(item.getdAppkey());
                        deviceUniqueInfo.setUdid(item.getUdid());
                        deviceUniqueInfos.add(deviceUniqueInfo);
                    }
                    // The whole set, converted to DeviceUniqueInfo entries, is saved as one JSON
                    // string under the user udid setting that logout later clears.
                    SharedPreferencesUtils.setUserUdid(YLHomeActivity.this, YLJsonParseUtil.object2Json(deviceUniqueInfos));

                }
            }
        }

        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any device request still pending under the MYDEVICE tag when the activity goes
        // away, and drops the connection listener added in onCreate, which holds this activity.
        OkHttpUtils.getInstance().cancelTag(MYDEVICE);
        EMClient.getInstance().removeConnectionListener(mConnectionListener);
    }

    public void refreshUIWithMessage() {
        // Chat callbacks may arrive off the main thread, so the fragment update is posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                // 刷新会话列表未读数
                if (mCurrentTabIndex == 1) {
                    if (mConversationListFragment != null) {
                        if (mConversationListFragment != null) {
                            mConversationListFragment.setUnread();
                            mConversationListFragment.refresh();
                        }
                    }
                }
            }
        });
    }
}
