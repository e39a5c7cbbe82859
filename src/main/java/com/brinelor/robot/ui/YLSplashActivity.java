/*
 * Shows the splash screen for six seconds, then opens either the login screen or the home screen.
 * On creation it tints the status bar, decides from a stored refresh-token expiry whether the user
 * counts as logged in, and asks the server for its time. When the stored expiry is still ahead, it
 * also registers the chat account and refreshes the access token while the splash is shown. Both
 * network replies go to one callback that stores its results in shared preferences. The delayed
 * jump reads isLoggedIn as pageJump set it; the token refresh reply does not change it.
 */
package com.brinelor.robot.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.brinelor.robot.R;
import com.brinelor.robot.constants.YLConstant;
import com.brinelor.robot.model.YLResponseBean;
import com.brinelor.robot.util.SystemBarTintManager;
import com.brinelor.robot.util.YLEasemobHelper;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLSplashActivity extends YLBaseActivity {

    /**
     * Delay in milliseconds before the next screen opens.
     */
    private static int DELAYTIME = 6000;
    private SharedPreferences mPreferences;
    private boolean isLoggedIn;
    private final String REFRESHTOKENREQUEST = "refresh_token_request";
    private final String GETSERVERTIMESTAMP = "get_server_timestamp";
    private final Handler mJumpHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yl_activity_splash);
        mPreferences = getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
        isLoggedIn = true;
        // Reset before pageJump posts the delayed jump, which uses this flag to start the next
        // screen at most once.
        isSkip = false;
        setBar();
        pageJump();
        getServerTimestamp();
    }

    private void setBar() {
        // The translucent status flag is applied only from API 19 (KitKat) on; the tint color is
        // requested on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.color_main_blue);//通知栏所需颜色

    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and leaves the other window flags
            // unchanged.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void refreshAccessToken(String flushToken) {//刷新token
        HttpUtils.getAccessToken(flushToken, this, REFRESHTOKENREQUEST, okCallBack);
    }

    private void getServerTimestamp() {
        HttpUtils.getServerTimestamp(this, GETSERVERTIMESTAMP, okCallBack);
    }

    private boolean isSkip = false;
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {

        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(REFRESHTOKENREQUEST)) {
                if (response != null) {
                    YLResponseBean responseBean = YLJsonParseUtil.json2Object(response.toString(), YLResponseBean.class);
                    // The new access token is stored only when the return code equals the success
                    // constant; otherwise the stored token is left as it is.
                    if (responseBean != null && responseBean.getReturnCode().equals(YLConstant.CODE_REQUEST_SUCC_YL)) {
                        SharedPreferencesHelper.setAccessToken(YLSplashActivity.this, responseBean.getResult().getAccessToken());
                    }
                }
            } else if (tag.toString().equals(GETSERVERTIMESTAMP)) {
                if (response != null && !response.toString().trim().equals("")) {
                    try {
                        // The server reply is read as seconds, and the stored difference is local
                        // seconds minus server seconds. For example, local 1000 and server 990
                        // store 10. A reply that does not parse is ignored.
                        SharedPreferencesHelper.setTimeDifference(YLSplashActivity.this,
                                System.currentTimeMillis() / 1000 - Long.parseLong(response.toString().trim()));
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A splash left before the delay opens no next screen.
        mJumpHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 延时后自动跳转到下一个界面
     */
    private void pageJump() {

        long flushTokenTimeStamp = mPreferences.getLong("flushToken_timestamp", 0);
        Log.e("flushTokenTimeStamp", " " + flushTokenTimeStamp);

        // A missing expiry reads as 0 and so counts as expired. An expired token is blanked, its
        // expiry is reset to 0, and the user is treated as logged out.
        if (System.currentTimeMillis() > flushTokenTimeStamp) {
            mPreferences.edit().putString("flushToken", "").commit();
            mPreferences.edit().putLong("flushToken_timestamp", 0).commit();
            isLoggedIn = false;
        } else {
            YLEasemobHelper.getInstance().registEasemobAccount(this, SharedPreferencesHelper.getAccountId(this));
            refreshAccessToken(mPreferences.getString("flushToken", ""));
        }

        mJumpHandler.postDelayed(new Runnable() {
            public void run() {
                Intent intent;
                // isSkip lets the jump run only once. The splash then finishes, so Back does not
                // return to it.
                if (isSkip == false) {
                    isSkip = true;
                    if (!isLoggedIn) {
                        intent = new Intent(YLSplashActivity.this, YLLoginActivity.class);
                    } else {
                        intent = new Intent(YLSplashActivity.this, YLHomeActivity.class);
                    }
                    startActivity(intent);
                    finish();
                }
            }
        }, DELAYTIME);
    }

    @Override
    protected void receivedMsg(String message) {

    }
}
