/*
 * Runs an overseas phone-number sign-up screen and, once the account is created, signs the user
 * straight in. Text watchers on the three inputs turn the get-code and register buttons on and
 * off. The get-code click first asks the server whether the number is free, and only then starts
 * the countdown and requests an SMS code. Every request goes through one shared callback that
 * branches on its string tag, so registration leads to login, then access token, then device
 * account lookup, then user info, each success starting the next step. Tokens and the phone number
 * are held in fields between steps and written to preferences only when the last step succeeds; a
 * failure after registration clears the partial login and closes the screen.
 */
package com.brinelor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.constants.YLConstant;
import com.brinelor.robot.model.YLBaseResponseBean;
import com.brinelor.robot.model.YLKarAccountBean;
import com.brinelor.robot.model.YLResponseBean;
import com.brinelor.robot.model.YLUserInfo;
import com.brinelor.robot.model.YLUserInfoBean;
import com.brinelor.robot.model.YLZoneDescriptionModel;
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
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLAbroadRegistAccountActivity extends YLBaseActivity {
    FrameLayout mFather;
    /**
     * Request tags: every HTTP call here is sent with one of these, the shared callback compares
     * tag.toString() against them to pick a branch, and onDestroy cancels pending calls by the
     * same values.
     */
    private final String REGISTACCOUNT = "regist_account";
    private final String CHECKACCOUNT = "check_account";
    private final String CODESENDED = "code_sended";
    private final String LOGINREQUEST = "login_request";
    private final String GETTOKENREQUEST = "get_token_request";
    private final String GETKAR = "get_kar";
    private final String GETUSERINFO = "get_user_info";
    private TextView mTvZoneDescriptionNum;
    private RelativeLayout mRlZoneDescription;
    private ImageView mBtnDown;

    private ListView mList;
    // 下拉列表
    private RelativeLayout mLlSelectArea;
    // 获取验证码
    private YLTimeButton mBtnGetCode;
    // 注册
    private Button mBtnRegist;
    // 注册界面输入密码显示隐藏按钮
    private ImageView mBtnShowPasswd;
    // 手机号，验证码和密码输入
    private EditText mEditAccount, mEditCode, mEditPassword;
    //注册界面输入框清除按钮
    private ImageView mBtnDelete;

    /**
     * Number used by checkAccount, getVeriCode, login and getKar, and saved as phone_num. It is
     * set on the get-code click; at registration it is read from the field only if still null, so
     * the number that got the code is the one registered.
     */
    private String mPhoneNum;
    private String mPassword;
    /**
     * Tracks whether the zone list is open; the zone row click flips it and a tap on the root
     * layer resets it, so the next toggle starts from closed.
     */
    private boolean mZoneDescriptionShow = false;
    /**
     * Zone code sent with the registration and code requests and tested by the phone check;
     * onCreate resets it to "886", matching the "+886" label set in initView.
     */
    private String mZoneDescription = "886";
    private List<YLZoneDescriptionModel> mZoneDescriptionModelList = new ArrayList<>();
    private SharedPreferences mPreferences;
    /**
     * Absolute flush-token expiry in epoch milliseconds, computed on login success and stored
     * under "flushToken_timestamp" only when the GETKAR step succeeds.
     */
    private long key_flush_token_time_stamp;
    /**
     * Tokens carried from the login and access-token responses to the GETKAR branch, which is
     * where they are persisted.
     */
    private String mKeyFlushToken;
    private String mKeyAccessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = getLayoutInflater().inflate(
                R.layout.yl_activity_abroad_regist, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);

        // Same preferences file that logout clears and the GETKAR success branch fills with tokens
        // and the phone number.
        mPreferences = getSharedPreferences("karrobot_shared",

                Context.MODE_PRIVATE);

        setTitle(getString(R.string.abroad_account_regist));
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        mZoneDescription = "886";
        mZoneDescriptionShow = false;
        initZoneDescription();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests by tag so their callbacks don't run against a destroyed
        // screen.
        OkHttpUtils.getInstance().cancelTag(REGISTACCOUNT);
        OkHttpUtils.getInstance().cancelTag(CHECKACCOUNT);
        OkHttpUtils.getInstance().cancelTag(CODESENDED);
        OkHttpUtils.getInstance().cancelTag(LOGINREQUEST);
        OkHttpUtils.getInstance().cancelTag(GETTOKENREQUEST);
        OkHttpUtils.getInstance().cancelTag(GETKAR);
        YLToaster.cancelToast();
    }

    /**
     * Adds a mainland China (86) and a Taiwan (886) entry; called once from onCreate, and a second
     * call would append the same two entries again.
     */
    private void initZoneDescription() {
        YLZoneDescriptionModel model1 = new YLZoneDescriptionModel();
        model1.setCode("86");
        model1.setName("中国大陆");
        mZoneDescriptionModelList.add(model1);

        YLZoneDescriptionModel model2 = new YLZoneDescriptionModel();
        model2.setCode("886");
        model2.setName("中国台湾");
        mZoneDescriptionModelList.add(model2);
    }

    private void initView() {
        findViewById(R.id.img_right).setVisibility(View.VISIBLE);
        findViewById(R.id.img_right).setOnClickListener(this);
        ((ImageView) findViewById(R.id.img_right))
                .setImageResource(R.drawable.yl_icon_wifi);

        mFather = (FrameLayout) findViewById(R.id.father);
        // The root frame acts as the tap-outside layer: clicking it hides the keyboard and closes
        // the zone list.
        mFather.setOnClickListener(this);
        //默认国家区号+886
        mTvZoneDescriptionNum = (TextView) findViewById(R.id.tv_zone_description_num);
        mTvZoneDescriptionNum.setText("+886");
        //国家区号选择
        mRlZoneDescription = (RelativeLayout) findViewById(R.id.rl_zone_description);
        // The zone row is disabled and its arrow hidden below, so taps on it don't open the list
        // and the zone stays +886.
        mRlZoneDescription.setEnabled(false);
        mRlZoneDescription.setOnClickListener(this);
        mList = (ListView) findViewById(R.id.list);
        mList.setVisibility(View.GONE);
        mLlSelectArea = (RelativeLayout) findViewById(R.id.ll_select_area);
        mLlSelectArea.setVisibility(View.GONE);
        mBtnDown = (ImageView) findViewById(R.id.btn_down);
        mBtnDown.setVisibility(View.INVISIBLE);
        RelativeLayout rl_zone_description = (RelativeLayout) findViewById(R.id.rl_zone_description);
        rl_zone_description.setVisibility(View.VISIBLE);
        mEditAccount = (EditText) findViewById(R.id.edit_account);
        mEditCode = (EditText) findViewById(R.id.edit_code);
        mEditPassword = (EditText) findViewById(R.id.edit_password);


        mBtnGetCode = (YLTimeButton) findViewById(R.id.btn_get_code);
        mBtnGetCode.setOnClickListener(this);
        // Both action buttons start disabled; the watchers below enable them once the inputs are
        // long enough.
        mBtnGetCode.setEnabled(false);
        mBtnRegist = (Button) findViewById(R.id.btn_regist);
        mBtnRegist.setOnClickListener(this);
        mBtnRegist.setEnabled(false);

        //注册界面切换
        TextView text_login = (TextView) findViewById(R.id.text_login);
        text_login.setVisibility(View.GONE);
        TextView text_abroad_regist = (TextView) findViewById(R.id.text_abroad_regist);
        text_abroad_regist.setVisibility(View.VISIBLE);
        text_abroad_regist.setOnClickListener(this);
        // The switch link is reused here with the account-login text; its click returns 1001 and
        // closes this screen.
        text_abroad_regist.setText(getResources().getString(R.string.account_login));


        //输入框清除按钮
        mBtnDelete = (ImageView) findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(this);
        mBtnShowPasswd = (ImageView) findViewById(R.id.btn_show_passwd);
        mBtnShowPasswd.setOnClickListener(this);
        //注册界面输入框监听
        mEditAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change to any of the three fields reruns checkInputState, so the register
                // button follows all inputs together.
                checkInputState();
                if (s.length() > 0)
                    mBtnDelete.setVisibility(View.VISIBLE);
                else
                    mBtnDelete.setVisibility(View.GONE);
                // Get-code needs at least seven characters, the same minimum checkInputState uses;
                // "091234" (6) keeps it off, "0912345" (7) turns it on.
                if (s.length() >= 7)
                    mBtnGetCode.setEnabled(true);
                else
                    mBtnGetCode.setEnabled(false);
            }
        });

        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputState();
                if (s.length() > 0)
                    mBtnShowPasswd.setVisibility(View.VISIBLE);
                else
                    mBtnShowPasswd.setVisibility(View.GONE);
            }
        });


        // Drops any inserted text that isCN flags: returning "" discards the whole inserted chunk,
        // so pasting "ab中" inserts nothing, while returning source unchanged keeps plain ASCII
        // input. setSelection keeps the cursor at the insertion point.
        mEditPassword.setFilters(new InputFilter[]{new InputFilter() { //输入的过滤
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                if (isCN(source.toString())) {
                    mEditPassword.setSelection(dstart);
                    source = "";
                }
                return source;
            }
        }
        });


        mEditCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputState();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the left-to-right transition instead of passing the key to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                leftToRight();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 判断是否输入的中文，是的话过滤
     *
     * @param source 输入内容
     * @return true 有中文，false 无中文
     */
    private boolean isCN(String source) {
        // Compares UTF-8 byte count with Java char count; they match only when every char encodes
        // to one byte, which is ASCII. "a1" gives 2 bytes for 2 chars (false), "中" gives 3 bytes
        // for 1 char (true), so any non-ASCII character counts, not only Chinese. UTF-8 is always
        // supported by Java, so the catch path is not reached in practice.
        try {
            byte bytes[] = source.getBytes("UTF-8");
            if (bytes.length != source.length()) {
                return true;
            } else {
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Open state shows the up arrow, a tinted row, the list and its area; closed reverts all four.
     * Callers update mZoneDescriptionShow themselves.
     */
    private void showZoneDescription(boolean isShow) {
        if (isShow) {
            mBtnDown.setImageResource(R.drawable.yl_pfeil_up);
            mRlZoneDescription.setBackgroundColor(Color.parseColor("#E7ECF2"));
            mList.setVisibility(View.VISIBLE);
            mLlSelectArea.setVisibility(View.VISIBLE);
        } else {
            mBtnDown.setImageResource(R.drawable.yl_pfeil);
            mRlZoneDescription.setBackgroundColor(Color.TRANSPARENT);
            mList.setVisibility(View.GONE);
            mLlSelectArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.father:
                //遮层
                hideKeyboard();
                showZoneDescription(false);
                mZoneDescriptionShow = false;
                break;
            //国家区号选择
            case R.id.rl_zone_description:
                if (mZoneDescriptionShow) {
                    showZoneDescription(false);
                } else {
                    showZoneDescription(true);
                }
                mZoneDescriptionShow = !mZoneDescriptionShow;
                break;
            case R.id.btn_delete:
                mEditAccount.setText("");
                break;
            case R.id.btn_get_code:
                mPhoneNum = mEditAccount.getText().toString().trim();
                if (TextUtils.isEmpty(mPhoneNum)) {
                    YLToaster.showShortToast(this, R.string.phone_num_empty);
                    return;
                }
                // A failing YLUtils.checkPhoneNum blocks only when the zone is "86" or the number
                // is under seven chars. With the default "886" and "0912345678" (10 chars) the
                // left side is false, so the number passes without checkPhoneNum being called.
                if ((mZoneDescription.equals("86") || mPhoneNum.length() < 7)
                        && !YLUtils.checkPhoneNum(mPhoneNum)) {
                    YLToaster.showShortToast(this, R.string.phone_num_wrong);
                    return;
                }
                // The countdown and SMS request start only after checkAccount's response reports
                // the number as not yet registered.
                checkAccount(mPhoneNum);
                break;
            case R.id.btn_show_passwd:
                // Compares against the shared singleton by identity: the hide-returns method means
                // the password is visible, so it is masked again; any other method makes it
                // visible. The icon's selected state follows visibility.
                if (mEditPassword.getTransformationMethod() == HideReturnsTransformationMethod
                        .getInstance()) {
                    mBtnShowPasswd.setSelected(false);
                    mEditPassword
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    mEditPassword.setSelection(mEditPassword.getText().toString().length());// 重新设置下位置，否则切换后光标跑到起始位置
                } else {
                    mBtnShowPasswd.setSelected(true);
                    mEditPassword
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    mEditPassword.setSelection(mEditPassword.getText().toString().length());// 重新设置下位置，否则切换后光标跑到起始位置
                }

                break;
            case R.id.btn_regist:
                String veriCode = mEditCode.getText().toString().trim();
                mPassword = mEditPassword.getText().toString();
                // Keeps the number captured at get-code time; only if a code was never requested
                // is the current field text used.
                if (null == mPhoneNum) {
                    mPhoneNum = mEditAccount.getText().toString().trim();
                }

                YLUtils.hideInput(this);

                //密码中不允许有空格
                if (mPassword.contains(" ") || mPassword.length() != mPassword.trim().length() || mPassword.trim().length() == 0) {
                    YLToaster.showShortToast(this, "密码中不可出现空格，请重新填写");
                    return;
                }
                registAccount(mPhoneNum, veriCode, mPassword);
                break;
            case R.id.text_abroad_regist:
                // 1001 is the same result code showResult sets after a failure that follows
                // registration.
                setResult(1001);
                finish();
                rightToLeft();
                break;
            case R.id.btn_back:
                finish();
                leftToRight();
                break;
            case R.id.img_right:
                // Opens the network setup flow from the title-bar icon.
                Intent connect_intent = new Intent(this,
                        YLConnectNetworkFirstStepActivity.class);
                startActivity(connect_intent);
                rightToLeft();
                break;
        }
    }

    //隐藏软键盘
    @Override
    public void hideKeyboard() {
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        try {
            View v = getCurrentFocus();
            if (v != null) {
                ((InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(
                                v.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void receivedMsg(String data) {

    }

    /**
     * Shared callback for all seven requests, telling them apart only by tag; each branch decides
     * the next request, so the order of the sign-up chain is set here rather than by the callers.
     */
    OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
            // Only registration and login open a progress dialog; later steps keep the login
            // dialog open until showResult or the home-screen runnable dismisses it.
            if (tag.toString().equals(REGISTACCOUNT)) {
                YLPopupWindowUtils.getInstance().showDialog(YLAbroadRegistAccountActivity.this.getString(R.string.registing), YLAbroadRegistAccountActivity.this);
            } else if (tag.toString().equals(LOGINREQUEST)) {
                YLPopupWindowUtils.getInstance().showDialog(YLAbroadRegistAccountActivity.this.getString(R.string.logining), YLAbroadRegistAccountActivity.this);
            }
        }

        @Override
        public void onAfter(Object tag) {
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // A network error in the steps after registration is a failure after it succeeded, so it
            // goes to showResult like the others; any other network error only closes the dialog.
            if (tag.toString().equals(LOGINREQUEST) || tag.toString().equals(GETTOKENREQUEST) || tag.toString().equals(GETKAR)) {
                showResult(YLAbroadRegistAccountActivity.this.getString(R.string.regist_succ), true);
            } else {
                YLPopupWindowUtils.getInstance().dismissDialog();
            }
        }

        @Override
        public void onResponse(Object json, Object tag) {

            // A null body just closes any open dialog.
            if (json != null) {
                if (tag.toString().equals(REGISTACCOUNT)) {
                    YLResponseBean result = YLJsonParseUtil.json2Object(json.toString(), YLResponseBean.class);
                    // "uc_0000" is accepted as registration success and starts login with the
                    // stored number and password; any other code shows the server message, and an
                    // unparsable body shows the generic failure toast.
                    if (result != null && result.getReturnCode().equals("uc_0000")) {
                        login();
                    } else {
                        showMessage(result);
                    }

                } else if (tag.toString().equals(CHECKACCOUNT)) {
                    YLResponseBean result = YLJsonParseUtil.json2Object(json.toString(), YLResponseBean.class);
                    // Only the account-does-not-exist code lets the code be sent; an existing
                    // account or any other code shows the server's message.
                    if (result != null && result.getReturnCode().equals(YLConstant.CODE_ACCOUNT_UNEXIT_YL)) {
                        mBtnGetCode.startCountdown();
                        getVeriCode(mPhoneNum);
                    } else {
                        showMessage(result);
                    }

                } else if (tag.toString().equals(CODESENDED)) {
                    YLResponseBean result = YLJsonParseUtil.json2Object(json.toString(), YLResponseBean.class);
                    // The code-send response is always shown as a toast, whether it succeeded or
                    // not.
                    showMessage(result);
                } else if (tag.toString().equals(GETUSERINFO)) {
                    YLUserInfoBean result = YLJsonParseUtil.json2Object(json.toString(), YLUserInfoBean.class);
                    // Stores the first user-info entry; a missing or empty list leaves the stored
                    // info unchanged and shows nothing.
                    if (result != null && result.getUserInfo() != null && result.getUserInfo().size() > 0) {

                        YLUserInfoUtils.setUserInfo(YLAbroadRegistAccountActivity.this, result.getUserInfo().get(0));
                    }
                } else if (tag.toString().equals(LOGINREQUEST)) {

                    YLResponseBean result = YLJsonParseUtil.json2Object(json.toString(), YLResponseBean.class);
                    if (result != null && result.getReturnCode().equals(YLConstant.CODE_REQUEST_SUCC_YL)) {

                        // validTime is read as seconds: 7200 gives now + 7,200,000 ms. The 1000L
                        // keeps the multiplication in long.
                        key_flush_token_time_stamp = System.currentTimeMillis()
                                + (result.getResult().getValidTime() * 1000L);
                        mKeyFlushToken = result.getResult().getFlushToken();
                        getAccessToken(result.getResult().getFlushToken());
                    } else {
                        // Login failing after registration: the account exists, so the user sees
                        // the registration-success text and showResult's runnable logs out and
                        // returns 1001.
                        showResult(YLAbroadRegistAccountActivity.this.getString(R.string.regist_succ), true);
                    }
                } else if (tag.toString().equals(GETTOKENREQUEST)) {
                    YLResponseBean result = YLJsonParseUtil.json2Object(json.toString(), YLResponseBean.class);
                    if (result != null && result.getReturnCode().equals(YLConstant.CODE_REQUEST_SUCC_YL)) {
                        mKeyAccessToken = result.getResult().getAccessToken();
                        getKar(result.getResult().getAccessToken());
                    } else {
                        showResult(YLAbroadRegistAccountActivity.this.getString(R.string.regist_succ), true);
                    }
                } else if (tag.toString().equals(GETKAR)) {
                    YLKarAccountBean result = YLJsonParseUtil.json2Object(json.toString(), YLKarAccountBean.class);
                    if (result != null) {
                        // err == 0 is the only path that reaches the home screen.
                        if (result.getErr() == 0) {

                            String lastAccount = SharedPreferencesHelper.getLastKarAccount(YLAbroadRegistAccountActivity.this);
                            //如果有改变账号
                            if (!lastAccount.equals(String.valueOf(result.getAccount()))) {
                                //存实体的account
                                SharedPreferencesHelper.setLastKarAccount(YLAbroadRegistAccountActivity.this, String.valueOf(result.getAccount()));
                                //置空相关内容
                                SharedPreferencesHelper.setUdId(YLAbroadRegistAccountActivity.this, "");
                                SharedPreferencesHelper.setDeviceAppkey(YLAbroadRegistAccountActivity.this, "");
                            }

                            //存登录信息
                            SharedPreferences.Editor editor = mPreferences.edit();
                            editor.putLong(
                                    "flushToken_timestamp",
                                    key_flush_token_time_stamp);
                            editor.putString("flushToken",
                                    mKeyFlushToken);

                            SharedPreferencesHelper.setAccessToken(YLAbroadRegistAccountActivity.this, mKeyAccessToken);

                            SharedPreferencesHelper.setAccountId(YLAbroadRegistAccountActivity.this, String.valueOf(result.getAccount()));

                            editor.putString("phone_num", mPhoneNum);
                            editor.commit();
                            // The user-info request runs alongside the success popup; its result
                            // only updates stored info and doesn't hold up navigation.
                            getUserInfo();
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    YLPopupWindowUtils.getInstance().dismissDialog();
                                    // 跳转到首页
                                    Intent intent = new Intent(YLAbroadRegistAccountActivity.this, YLHomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                    rightToLeft();
                                }
                            };
                            // Navigation to the home screen happens in the runnable given to the
                            // result popup, which dismisses the dialog first; Easemob registration
                            // starts right after the popup is shown, apart from it.
                            YLPopupWindowUtils.getInstance().showResult(YLAbroadRegistAccountActivity.this.getString(R.string.login_succ), runnable);
                            YLEasemobHelper.getInstance().registEasemobAccount(YLAbroadRegistAccountActivity.this, String.valueOf(result.getAccount()));
                        } else {
                            showResult(YLAbroadRegistAccountActivity.this.getString(R.string.regist_succ), true);
                        }
                    } else {
                        showResult(YLAbroadRegistAccountActivity.this.getString(R.string.regist_succ), true);
                    }
                }
            } else {
                YLPopupWindowUtils.getInstance().dismissDialog();
            }
        }
    };

    /***
     * 国际注册账户
     *
     * @param PhoneNum
     * @param code
     * @param password
     */
    private void registAccount(String PhoneNum, String code, String password) {
        // Sends the zone code with the number, code and password under REGISTACCOUNT; a success
        // reply leads on to login().
        HttpUtils.registAccountNew(-1, mZoneDescription, PhoneNum, code, password, this, REGISTACCOUNT, okCallBack);
    }

    /***
     * 获取校验码
     *
     * @param phoneNum
     */
    private void getVeriCode(String phoneNum) {
        HttpUtils.getVeriCodeNew(-1, mZoneDescription, phoneNum,
                this, CODESENDED, okCallBack);
    }

    /***
     * 检验电话号码是否已经被注册
     *
     * @param phoneNum
     */
    private void checkAccount(String phoneNum) {
        // Unlike the registration and code calls, no zone code is sent here.
        HttpUtils.checkAccount(phoneNum, this, CHECKACCOUNT, okCallBack);
    }

    private void login() {
        // Reads the fields, so mPhoneNum and mPassword must already be set, which the register
        // click does before registering.
        HttpUtils.login(this, LOGINREQUEST, mPhoneNum, mPassword, okCallBack);
    }

    private void getAccessToken(String flushToken) {
        HttpUtils.getAccessToken(flushToken, this, GETTOKENREQUEST, okCallBack);
    }

    private void getKar(String accessToken) {
        // Needs both the fresh access token and the registered number.
        HttpUtils.getKar(accessToken, mPhoneNum, this, GETKAR, okCallBack);
    }

    private void getUserInfo() {
        HttpUtils.getUserInfo(this, GETUSERINFO, okCallBack);
    }

    /**
     * With isSucc true the runnable clears the login state, returns 1001 and closes; with false it
     * only dismisses the dialog. Every caller in this class passes true.
     */
    private void showResult(String result, final boolean isSucc) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                YLPopupWindowUtils.getInstance().dismissDialog();
                if (isSucc) {

                    logout();
                    setResult(1001);
                    finish();
                    leftToRight();

                }
            }
        };
        YLPopupWindowUtils.getInstance().showResult(result, runnable);
    }


    /**
     * Undoes a partial sign-in: empties the flush token, zeroes its timestamp, resets user info to
     * an empty object, clears the udid and logs out of the chat client; the two preference writes
     * commit separately.
     */
    private void logout() {
        mPreferences.edit().putString("flushToken", "")
                .commit();
        mPreferences.edit().putLong("flushToken_timestamp", 0)
                .commit();
        YLUserInfoUtils.setUserInfo(this, new YLUserInfo());
        SharedPreferencesUtils.setUserUdid(this, "");
        EMClient.getInstance().logout(true);
    }


    /**
     * 检测输入状态，是否完成
     */
    private void checkInputState() {
        // Register turns on only when all three pass: "0912345", "1234" and "abc123" enable it.
        // Each check needs non-blank trimmed text and a raw minimum length, so six spaces as a
        // password still fails.
        boolean isFinish = true;

        if (TextUtils.isEmpty(mEditAccount.getText().toString().trim()) || mEditAccount.getText().length() < 7) {
            isFinish = false;
        }
        if (TextUtils.isEmpty(mEditCode.getText().toString().trim()) || mEditCode.getText().length() < 4) {
            isFinish = false;
        }
        if (TextUtils.isEmpty(mEditPassword.getText().toString().trim()) || mEditPassword.getText().length() < 6) {
            isFinish = false;
        }
        if (isFinish) {
            mBtnRegist.setEnabled(true);

        } else {
            mBtnRegist.setEnabled(false);

        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen; the transition is then applied on top.
        super.onBackPressed();
        leftToRight();
    }

    private void showMessage(Object result) {
        // The cast expects a YLBaseResponseBean or null; the dialog closes first either way, and
        // null shows a generic request-failed toast instead of a server message.
        YLBaseResponseBean responseBean = (YLBaseResponseBean) result;
        YLPopupWindowUtils.getInstance().dismissDialog();
        if (responseBean == null) {
            YLToaster.showShortToast(this, "请求失败");
        } else {
            YLToaster.showShortToast(YLAbroadRegistAccountActivity.this, responseBean.getMessage());
        }
    }
}
