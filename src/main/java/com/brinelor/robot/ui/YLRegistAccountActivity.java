/*
 * Drives phone-number registration from input through to a signed-in home screen. Text watchers
 * enable the get-code and register buttons as the three fields fill. A code request first checks
 * the account, then sends the code. A register request runs a chain of tagged HTTP calls through
 * one shared callback: register, login, access token, account lookup, then user info. Each step
 * starts the next from its success branch, and the fields phoneNum, mKeyFlushToken,
 * mKeyFlushTokenTimeStamp and mKeyAccessToken carry values between steps. Any failure after
 * registration succeeds still reports success, signs the session out and opens the login screen.
 */
package com.brinelor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinelor.robot.R;
import com.brinelor.robot.constants.YLConstant;
import com.brinelor.robot.model.YLBaseResponseBean;
import com.brinelor.robot.model.YLKarAccountBean;
import com.brinelor.robot.model.YLResponseBean;
import com.brinelor.robot.model.YLUserInfo;
import com.brinelor.robot.model.YLUserInfoBean;
import com.brinelor.robot.util.YLEasemobHelper;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLPopupWindowUtils;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.util.YLUserInfoUtils;
import com.brinelor.robot.util.YLUtils;
import com.brinelor.robot.view.YLTimeButton;
import com.hyphenate.chat.EMClient;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import java.io.UnsupportedEncodingException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 类描述：手机注册页
 */

public class YLRegistAccountActivity extends YLBaseActivity {
    /**
     * Request tags. Each is passed with one HTTP call so the shared okCallBack can tell which step
     * answered, and onDestroy uses them to cancel calls still pending.
     */
    private final String REGISTACCOUNT = "regist_account";
    private final String CHECKACCOUNT = "check_account";
    private final String CODESENDED = "code_sended";
    private final String LOGINREQUEST = "login_request";
    private final String GETTOKENREQUEST = "get_token_request";
    private final String GETKAR = "get_kar";
    private final String GETUSERINFO = "get_user_info";

    /**
     * Set when a code is requested and reused by the register, login and account lookup calls. It
     * is read from the field at register time only if no code was ever requested, so it keeps the
     * number that was checked earlier.
     */
    private String phoneNum;
    private String password;
    private EditText mEditAccount, mEditCode, mEditPassword;
    private YLTimeButton mBtnGetCode;
    private Button btn_regist;
    private ImageView mBtnShowPasswd, btn_delete;
    private TextView text_abroad_regist;
    private TextView text_login;
    FrameLayout father;
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;
    private SharedPreferences mPreferences;

    /**
     * Filled by the login and token responses and held here until the account lookup succeeds and
     * writes them to storage.
     */
    private String mKeyFlushToken, mKeyAccessToken;
    private long mKeyFlushTokenTimeStamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base activity's layout supplies rl_body, btn_back and the title bar, so this
        // screen's own layout is inflated and added to fill that body.
        View contentView = getLayoutInflater().inflate(
                R.layout.yl_activity_regist, null);
        RelativeLayout layout_body = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layout_body.addView(contentView, params);

        // The same preference file that logout() clears and the account lookup step writes the
        // flush token, its expiry and the phone number into.
        mPreferences = getSharedPreferences("karrobot_shared",
                MODE_PRIVATE);
        setTitle(getString(R.string.regist_account));
        // The back button is hidden, so leaving this screen goes through the hardware back key and
        // its double-press check.
        findViewById(R.id.btn_back).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        initView();
    }

    private void initView() {
        findViewById(R.id.img_right).setVisibility(View.VISIBLE);
        findViewById(R.id.img_right).setOnClickListener(this);
        ((ImageView) findViewById(R.id.img_right)).setImageResource(R.drawable.yl_icon_wifi);
        father = (FrameLayout) findViewById(R.id.father);
        father.setOnClickListener(this);
        mEditAccount = (EditText) findViewById(R.id.edit_account);
        mEditCode = (EditText) findViewById(R.id.edit_code);
        mEditPassword = (EditText) findViewById(R.id.edit_password);

        mBtnGetCode = (YLTimeButton) findViewById(R.id.btn_get_code);
        mBtnGetCode.setOnClickListener(this);
        // Stays disabled until the account field holds exactly 11 characters, as set by the
        // account watcher.
        mBtnGetCode.setEnabled(false);

        btn_regist = (Button) findViewById(R.id.btn_regist);
        btn_regist.setOnClickListener(this);
        // Enabled only by checkInputState() once all three fields meet their minimum lengths.
        btn_regist.setEnabled(false);

        text_login = (TextView) findViewById(R.id.text_login);
        text_login.setOnClickListener(this);

        text_abroad_regist = (TextView) findViewById(R.id.text_abroad_regist);
        text_abroad_regist.setOnClickListener(this);

        btn_delete = (ImageView) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        mBtnShowPasswd = (ImageView) findViewById(R.id.btn_show_passwd);
        mBtnShowPasswd.setOnClickListener(this);
        mEditAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so the register button always reflects the current contents
                // of all three fields, not only this one.
                checkInputState();
                if (s.length() > 0) {
                    btn_delete.setVisibility(View.VISIBLE);
                } else {
                    btn_delete.setVisibility(View.GONE);
                }
                // Uses exact length: 10 or 12 characters both disable the button. The number is
                // then checked by YLUtils.checkPhoneNum when clicked.
                if (s.length() == 11) {
                    mBtnGetCode.setEnabled(true);
                } else {
                    mBtnGetCode.setEnabled(false);
                }
            }
        });

        mEditPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The show-password icon appears only while there is text to reveal.
                checkInputState();
                if (s.length() > 0) {
                    mBtnShowPasswd.setVisibility(View.VISIBLE);
                } else {
                    mBtnShowPasswd.setVisibility(View.GONE);
                }
            }
        });

        // 密码中不允许输入非ASCII字符
        mEditPassword.setFilters(new InputFilter[]{new InputFilter() {
            // Returning source unchanged keeps the typed text. Returning an empty string drops the
            // whole inserted chunk, so one non-ASCII character in a paste rejects all of it.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                       int dend) {
                if (isCN(source.toString())) {
                    // Keeps the caret where the insertion would have gone, since nothing is
                    // inserted.
                    mEditPassword.setSelection(dstart);
                    source = "";
                }
                return source;
            }
        }});

        mEditCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code field has no visibility side effects; it only feeds the register button
                // check.
                checkInputState();
            }
        });
    }

    /**
     * Reports any character outside ASCII. ASCII characters take one UTF-8 byte each, so the byte
     * count matches the character count only for pure ASCII. For example, "ab1" gives 3 bytes for
     * 3 chars (false), while "é" gives 2 bytes for 1 char (true). Surrogate pairs give 4 bytes for
     * 2 chars and are also caught.
     */
    private boolean isCN(String str) {
        boolean nonAscii = false;
        byte[] bytes;
        try {
            bytes = str.getBytes("UTF-8");
            if (bytes.length != str.length())
                nonAscii = true;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the platform, so this branch leaves the result false.
            e.printStackTrace();
        }
        return nonAscii;
    }

    /**
     * 点击返回键的时候提示
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are routed to exit() and reported as unhandled; every other key goes to the
        // default handling.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit(); // 按下返回键的时候，调用exit方法
            handled = false;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * 两次点击退出 当用户再次点击退出按钮时退出应用
     */
    public void exit() {
        // Two presses within 1000 ms finish the screen. A press at t=5000 after one at t=4500
        // finishes it; one at t=5600 shows the hint again and resets the timer.
        if (System.currentTimeMillis() - exitTime > 1000) {
            Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks only the result code, not the request code. Any child screen that returns 1001
        // sends the user to login and closes this screen, including the abroad registration screen
        // started with request 1000.
        if (resultCode == 1001) {
            Intent intent = new Intent();
            intent.setClass(YLRegistAccountActivity.this,
                    YLLoginActivity.class);
            startActivity(intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void hideKeyboard() {
        // 获取当前界面焦点
        try {
            // Without a focused view there is no window token to hide the keyboard from, so
            // nothing is done.
            View view = getCurrentFocus();
            if (view != null) {
                // 获取隐藏键盘工具
                InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // 获取当前界面的token，并安全隐藏键盘
                im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void receivedMsg(String message) {

    }

    private void registAccount(String phoneNumber, String veriCode,
                               String password) {

        // Answers arrive in okCallBack under REGISTACCOUNT; success there starts login().
        HttpUtils.registAccountNew(-1, "", phoneNumber, veriCode, password,
                YLRegistAccountActivity.this, REGISTACCOUNT, okCallBack);
    }

    private void getVeriCode(String phoneNumber) {

        // Called only after the account check reports the number as unregistered. The response is
        // shown as a toast under CODESENDED.
        HttpUtils.getVeriCodeNew(-1, "", phoneNumber,
                YLRegistAccountActivity.this, CODESENDED, okCallBack);
    }

    private void checkAccount(String account) {

        // Its CHECKACCOUNT response decides whether a code is sent at all.
        HttpUtils.checkAccount(account, YLRegistAccountActivity.this, CHECKACCOUNT,
                okCallBack);

    }

    private void login() {
        // Uses the phoneNum and password fields set by the register click rather than parameters.
        HttpUtils.login(YLRegistAccountActivity.this, LOGINREQUEST, phoneNum,
                password, okCallBack);
    }

    private void getAccessToken(String flushToken) {
        // The flush token comes from the login response; success leads to getKar with the returned
        // access token.
        HttpUtils.getAccessToken(flushToken, YLRegistAccountActivity.this,
                GETTOKENREQUEST, okCallBack);
    }

    private void getKar(String accessToken) {
        // Last network step before the session is saved. Its GETKAR response writes all stored
        // credentials.
        HttpUtils.getKar(accessToken, phoneNum, YLRegistAccountActivity.this, GETKAR,
                okCallBack);
    }

    private void getUserInfo() {
        // Called only after the session is saved. Its response updates the stored user info and
        // does not affect navigation.
        HttpUtils.getUserInfo(YLRegistAccountActivity.this, GETUSERINFO, okCallBack);
    }

    @Override
    public void onClick(View v) {
        // Created up front and reused by the branches that navigate; the others ignore it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.father:
                hideKeyboard();
                break;
            case R.id.btn_delete:
                mEditAccount.setText("");
                break;
            case R.id.btn_get_code:
                // Trimmed number is stored in the field, so the later register and login calls use
                // this same value.
                phoneNum = mEditAccount.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    YLToaster.showShortToast(YLRegistAccountActivity.this, R.string.phone_num_empty);
                    break;
                }
                if (YLUtils.checkPhoneNum(phoneNum)) {
                    checkAccount(phoneNum);
                } else {
                    YLToaster.showShortToast(YLRegistAccountActivity.this, R.string.phone_num_wrong);
                }
                break;
            case R.id.btn_show_passwd:
                // Compares against the singleton instance, so this works only because both
                // branches set those same singletons.
                if (mEditPassword.getTransformationMethod() == HideReturnsTransformationMethod
                        .getInstance()) {
                    mBtnShowPasswd.setSelected(false);
                    mEditPassword
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    // Moves the caret to the end after switching, so typing continues after the
                    // existing text.
                    mEditPassword.setSelection(mEditPassword.getText().toString().length());
                } else {
                    mBtnShowPasswd.setSelected(true);
                    mEditPassword
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    mEditPassword.setSelection(mEditPassword.getText().toString().length());
                }
                break;
            case R.id.btn_regist:
                // The code is trimmed but the password is not, so the whitespace check below can
                // see leading and trailing spaces.
                String veriCode = mEditCode.getText().toString().trim();
                password = mEditPassword.getText().toString();
                if (phoneNum == null) {
                    phoneNum = mEditAccount.getText().toString().trim();
                }
                // The keyboard is hidden before validation, so it closes whether the password is
                // accepted or rejected.
                YLUtils.hideInput(this);
                // A space anywhere, leading or trailing whitespace, or an all-blank password is
                // rejected here, so "ab cd12" is refused too.
                if (!password.contains(" ") && password.length() == password.trim().length() && password.trim().length() != 0) {
                    registAccount(phoneNum, veriCode, password);
                } else {
                    YLToaster.showShortToast(YLRegistAccountActivity.this, "密码中不可出现空格，请重新填写");
                }
                break;
            case R.id.text_login:
                intent.setClass(YLRegistAccountActivity.this,
                        YLLoginActivity.class);
                startActivity(intent);
                finish();
                rightToLeft();
                break;
            case R.id.text_abroad_regist:
                intent.setClass(YLRegistAccountActivity.this,
                        YLAbroadRegistAccountActivity.class);
                // Started for a result so that a 1001 result code can redirect to login in
                // onActivityResult.
                startActivityForResult(intent, 1000);
                rightToLeft();
                break;

            case R.id.img_right:
                // Opens the first network-setup step on top of this screen without finishing it.
                Intent connect_intent = new Intent(this, YLConnectNetworkFirstStepActivity.class);
                startActivity(connect_intent);
                rightToLeft();
                break;

            default:
                break;
        }
    }

    /**
     * Shared by every request. The tag string picks the branch, so each request must be sent with
     * one of the tag constants above. A null response only closes the dialog.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

        @Override
        public void onBefore(Request request, Object tag) {
            // Only registration and login open a progress dialog. That dialog stays up through the
            // token and account steps until a result popup or showMessage replaces or closes it.
            if (tag.toString().equals(REGISTACCOUNT)) {
                YLPopupWindowUtils.getInstance().showDialog(YLRegistAccountActivity.this.getString(R.string.registing), YLRegistAccountActivity.this);
            } else if (tag.toString().equals(LOGINREQUEST)) {
                YLPopupWindowUtils.getInstance().showDialog(YLRegistAccountActivity.this.getString(R.string.logining), YLRegistAccountActivity.this);
            }
        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e,
                            Object tag) {
            // A network error in the steps after registration is a failure after it succeeded, as
            // in onResponse; any other network error only closes the dialog.
            if (tag.toString().equals(LOGINREQUEST) || tag.toString().equals(GETTOKENREQUEST) || tag.toString().equals(GETKAR)) {
                showResult(getString(R.string.regist_succ), true);
            } else {
                YLPopupWindowUtils.getInstance().dismissDialog();
            }
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (response != null) {
                if (tag.toString().equals(REGISTACCOUNT)) {
                    YLResponseBean responseBean = YLJsonParseUtil.json2Object(response.toString(),
                            YLResponseBean.class);
                    // Registration success is checked against the literal "uc_0000", unlike the
                    // later steps, which use constants from YLConstant.
                    if (responseBean != null && responseBean.getReturnCode().equals("uc_0000")) {
                        // 注册成功，直接登录
                        login();
                    } else {
                        showMessage(responseBean);
                    }
                } else if (tag.toString().equals(CHECKACCOUNT)) {
                    YLResponseBean responseBean = YLJsonParseUtil.json2Object(response.toString(),
                            YLResponseBean.class);
                    // A code is sent only when the server reports the account as not existing. Any
                    // other code, such as an existing account, is shown as its message and the
                    // countdown does not start.
                    if (responseBean != null && responseBean.getReturnCode().equals(YLConstant.CODE_ACCOUNT_UNEXIT_YL)) {
                        // The countdown starts before the code request, so the button is locked
                        // even if sending then fails.
                        mBtnGetCode.startCountdown();
                        getVeriCode(phoneNum);
                    } else {
                        showMessage(responseBean);
                    }
                } else if (tag.toString().equals(CODESENDED)) {
                    YLResponseBean responseBean = YLJsonParseUtil.json2Object(response.toString(),
                            YLResponseBean.class);
                    // The code-sent result is shown as a toast whether it reports success or
                    // failure.
                    showMessage(responseBean);
                } else if (tag.toString().equals(GETUSERINFO)) {
                    YLUserInfoBean userInfoBean = YLJsonParseUtil.json2Object(response.toString(),
                            YLUserInfoBean.class);
                    // Only the first user info entry is kept. An empty or missing list leaves the
                    // stored info unchanged.
                    if (userInfoBean != null && userInfoBean.getUserInfo() != null &&
                            userInfoBean.getUserInfo().size() > 0) {
                        YLUserInfoUtils.setUserInfo(YLRegistAccountActivity.this,
                                userInfoBean.getUserInfo().get(0));
                    }
                } else if (tag.toString().equals(LOGINREQUEST)) {
                    YLResponseBean responseBean = YLJsonParseUtil.json2Object(response.toString(),
                            YLResponseBean.class);
                    if (responseBean != null && responseBean.getReturnCode().equals(YLConstant.CODE_REQUEST_SUCC_YL)) {
                        // Expiry is the current time plus validTime converted from seconds to
                        // milliseconds. For example, validTime 7200 gives now + 7,200,000 ms. The
                        // L suffix makes the product a long.
                        mKeyFlushTokenTimeStamp = System.currentTimeMillis() +
                                responseBean.getResult().getValidTime() * 1000L;
                        mKeyFlushToken = responseBean.getResult().getFlushToken();
                        getAccessToken(responseBean.getResult().getFlushToken());
                    } else {
                        // Registration has already succeeded here, so a failed login still reports
                        // success and sends the user to the login screen through showResult.
                        showResult(getString(R.string.regist_succ), true);
                    }
                } else if (tag.toString().equals(GETTOKENREQUEST)) {
                    YLResponseBean responseBean = YLJsonParseUtil.json2Object(response.toString(),
                            YLResponseBean.class);
                    // Stored in a field rather than written now, because the token is only
                    // persisted once the account lookup succeeds.
                    if (responseBean != null && responseBean.getReturnCode().equals(YLConstant.CODE_REQUEST_SUCC_YL)) {
                        mKeyAccessToken = responseBean.getResult().getAccessToken();
                        getKar(responseBean.getResult().getAccessToken());
                    } else {
                        showResult(getString(R.string.regist_succ), true);
                    }
                } else if (tag.toString().equals(GETKAR)) {
                    YLKarAccountBean karAccountBean = YLJsonParseUtil.json2Object(response.toString(),
                            YLKarAccountBean.class);
                    // Both a missing body and a nonzero err fall back to the
                    // registration-succeeded path, which signs out and opens login.
                    if (karAccountBean != null) {
                        if (karAccountBean.getErr() == 0) {
                            // The same account keeps its stored device identifiers. A different
                            // account replaces the last account and clears the UDID and device
                            // appkey tied to the previous one.
                            if (SharedPreferencesHelper.getLastKarAccount(YLRegistAccountActivity.this).equals(
                                    String.valueOf(karAccountBean.getAccount())))
                            {

                            } else
                            {
                                SharedPreferencesHelper.setLastKarAccount(YLRegistAccountActivity.this, String
                                        .valueOf(karAccountBean.getAccount()));
                                SharedPreferencesHelper.setUdId(YLRegistAccountActivity.this, "");
                                SharedPreferencesHelper.setDeviceAppkey(YLRegistAccountActivity.this, "");
                            }

                            // The flush token, its expiry and the phone number go into this file;
                            // the access token and account id go through SharedPreferencesHelper.
                            // commit() writes synchronously before the user info request and
                            // navigation.
                            SharedPreferences.Editor editor = mPreferences.edit();
                            editor.putLong("flushToken_timestamp", mKeyFlushTokenTimeStamp);
                            editor.putString("flushToken", mKeyFlushToken);
                            SharedPreferencesHelper.setAccessToken(YLRegistAccountActivity.this,
                                    mKeyAccessToken);
                            SharedPreferencesHelper.setAccountId(YLRegistAccountActivity.this,
                                    String.valueOf(karAccountBean.getAccount()));
                            editor.putString("phone_num", phoneNum);
                            editor.commit();
                            // Started before navigation, so its response may arrive after the home
                            // screen opens or after this screen is finished.
                            getUserInfo();
                            // Runs when the success popup completes. It closes the dialog, opens
                            // home and finishes this screen, so back does not return to
                            // registration.
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    YLPopupWindowUtils.getInstance().dismissDialog();
                                    Intent intent = new Intent(YLRegistAccountActivity.this, YLHomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                    rightToLeft();
                                }
                            };
                            YLPopupWindowUtils.getInstance().showResult(getString(R.string.login_succ), runnable);
                            // Registers the account id with the chat helper at the same time as
                            // the popup; navigation does not wait for it.
                            YLEasemobHelper.getInstance()
                                    .registEasemobAccount(YLRegistAccountActivity.this,
                                            String.valueOf(karAccountBean.getAccount()));


                        } else {
                            showResult(getString(R.string.regist_succ), true);
                        }
                    } else {
                        showResult(getString(R.string.regist_succ), true);
                    }
                }
            } else {
                YLPopupWindowUtils.getInstance().dismissDialog();
            }
        }
    };

    /**
     * Shows info in the popup. When skip is true, closing it signs out any partial session and
     * replaces this screen with login. Every caller here passes true.
     */
    private void showResult(String info, final boolean skip) {
        YLPopupWindowUtils.getInstance().showResult(info, new Runnable() {
            @Override
            public void run() {
                YLPopupWindowUtils.getInstance().dismissDialog();
                if (skip) {
                    // Clears the state the chain may have saved, such as the flush token from
                    // login, before the user logs in again.
                    logout();
                    Intent intent = new Intent(YLRegistAccountActivity.this, YLLoginActivity.class);
                    startActivity(intent);
                    finish();

                    leftToRight();
                }
            }
        });
    }

    private void logout() {
        // Each call opens and commits its own editor, so the token and its timestamp are written
        // in two separate synchronous steps.
        mPreferences.edit().putString("flushToken", "").commit();
        mPreferences.edit().putLong("flushToken_timestamp", 0).commit();
        YLUserInfoUtils.setUserInfo(this, new YLUserInfo());
        SharedPreferencesUtils.setUserUdid(this, "");
        EMClient.getInstance().logout(true);
    }

    /**
     * All three conditions must hold. The account needs at least 11 characters, the code at least
     * 4, and the password at least 6 with some non-blank content. Lengths are measured on the
     * untrimmed text, so "12345 " counts as 6.
     */
    private void checkInputState() {
        boolean clickAble = true;
        if (TextUtils.isEmpty(mEditAccount.getText().toString().trim())
                || mEditAccount.getText().length() < 11) {
            clickAble = false;
        }

        if (TextUtils.isEmpty(mEditCode.getText().toString().trim())
                || mEditCode.getText().length() < 4) {
            clickAble = false;
        }

        if (TextUtils.isEmpty(mEditPassword.getText().toString().trim())
                || mEditPassword.getText().length() < 6) {
            clickAble = false;
        }

        if (clickAble) {
            btn_regist.setEnabled(true);
        } else {
            btn_regist.setEnabled(false);
        }
    }

    /**
     * Plays the reverse transition after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every chained request still pending so its callback does not act on a destroyed
        // screen. GETUSERINFO is not in this list.
        OkHttpUtils.getInstance().cancelTag(REGISTACCOUNT);
        OkHttpUtils.getInstance().cancelTag(CHECKACCOUNT);
        OkHttpUtils.getInstance().cancelTag(CODESENDED);
        OkHttpUtils.getInstance().cancelTag(LOGINREQUEST);
        OkHttpUtils.getInstance().cancelTag(GETTOKENREQUEST);
        OkHttpUtils.getInstance().cancelTag(GETKAR);
        YLToaster.cancelToast();
    }

    /**
     * Accepts Object but casts to YLBaseResponseBean, so callers must pass that type or null. A
     * null bean, for example from failed JSON parsing, shows a generic failure toast after the
     * dialog closes.
     */
    private void showMessage(Object object) {
        YLBaseResponseBean baseResponseBean = (YLBaseResponseBean) object;
        YLPopupWindowUtils.getInstance().dismissDialog();
        if (baseResponseBean == null) {
            YLToaster.showShortToast(this, "请求失败");
        } else {
            YLToaster.showShortToast(this, baseResponseBean.getMessage());
        }
    }
}
