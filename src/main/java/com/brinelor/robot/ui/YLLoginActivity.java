/*
 * Runs the phone-number login screen and chains three requests to set up a session. The login call
 * returns a refresh token, which is traded for an access token, which is then used to look up the
 * account. All requests share one callback, okCallBack, which tells them apart by their string tag
 * and starts the next step only when the previous one succeeds. Token values are held in fields
 * between steps and are written to preferences only after the account lookup succeeds. After that,
 * user info is requested and the home screen is opened. One progress dialog spans the whole chain
 * and is closed on any failure.
 */
package com.brinelor.robot.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.constants.YLConstant;
import com.brinelor.robot.model.YLBaseResponseBean;
import com.brinelor.robot.model.YLKarAccountBean;
import com.brinelor.robot.model.YLResponseBean;
import com.brinelor.robot.model.YLUserInfoBean;
import com.brinelor.robot.model.YLZoneDescriptionModel;
import com.brinelor.robot.util.YLEasemobHelper;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLPopupWindowUtils;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.util.YLUserInfoUtils;
import com.brinelor.robot.util.YLUtils;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLLoginActivity extends YLBaseActivity implements View.OnClickListener {
    private static final String TAG = "YLLoginActivity";
    /**
     * Each of these tag strings labels a request. The shared callback matches tag.toString()
     * against them and onDestroy cancels by them, so each value must stay distinct.
     */
    private final String LOGINREQUEST = "login_request";
    private final String GETTOKENREQUEST = "get_token_request";
    private final String GETKAR = "get_kar";
    private final String GETUSERINFO = "get_user_info";
    private final String QUERYKAR = "query_kar";

    /**
     * These three fields carry the tokens and the expiry from one step of the chain to the next.
     * They are stored only in the GETKAR success branch, so a failure at an earlier step leaves
     * previously stored values unchanged.
     */
    private String mKeyAccessToken;
    private long mKeyFlushTokenTimeStamp;
    private String mKeyFlushToken;

    private EditText mEditAccount;
    private EditText mEditPassword;
    private ImageView mBtnDelete;
    private ImageView mBtnShowPasswd;
    private TextView mTextRegistAccount;
    private TextView mTextResetPassword;
    private Button mBtnLogin;

    private SharedPreferences mPreferences;// Android的轻型数据存储类
    FrameLayout mFather;
    /**
     * Set by login() from the trimmed account text. It is sent with getKar and saved under
     * "phone_num", which initView reads back to prefill the account field.
     */
    private String phone_num;
    private String zone_description = "86";
    private List<YLZoneDescriptionModel> mZoneDescriptionModelList = new ArrayList<YLZoneDescriptionModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent();
        // The login layout is added to the rl_body container, filling it in both directions.
        View cView = getLayoutInflater().inflate(R.layout.yl_activity_login, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(cView, params);

        setTitle(getString(R.string.login));
        // With the back button hidden, the user leaves through the system back key or one of the
        // links.
        findViewById(R.id.btn_back).setVisibility(View.GONE);
        //Wifi按钮显示
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        // This must be opened before initView, which reads the saved phone number from it.
        mPreferences = getSharedPreferences("karrobot_shared", MODE_PRIVATE);
        //国家码
        zone_description = "86";
        initZoneDescription();
        initView();


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any requests still pending under these four tags when the screen is destroyed.
        OkHttpUtils.getInstance().cancelTag(LOGINREQUEST);
        OkHttpUtils.getInstance().cancelTag(GETTOKENREQUEST);
        OkHttpUtils.getInstance().cancelTag(GETKAR);
        OkHttpUtils.getInstance().cancelTag(QUERYKAR);
    }

    /**
     * 初始化国家码列表
     */
    private void initZoneDescription() {
        YLZoneDescriptionModel zoneDescriptionModel1 = new YLZoneDescriptionModel();
        zoneDescriptionModel1.setCode("86");
        zoneDescriptionModel1.setName("中国大陆");
        mZoneDescriptionModelList.add(zoneDescriptionModel1);

        YLZoneDescriptionModel zoneDescriptionModel2 = new YLZoneDescriptionModel();
        zoneDescriptionModel2.setCode("886");
        zoneDescriptionModel2.setName("中国台湾");
        mZoneDescriptionModelList.add(zoneDescriptionModel2);
    }

    public void initView() {
        //进入配网
        findViewById(R.id.img_right).setVisibility(View.VISIBLE);
        findViewById(R.id.img_right).setOnClickListener(this);
        ((ImageView) findViewById(R.id.img_right)).setImageResource(R.drawable.yl_icon_wifi);

        mFather = (FrameLayout) findViewById(R.id.father);
        mFather.setOnClickListener(this);
        mEditAccount = (EditText) findViewById(R.id.edit_account);
        mEditPassword = (EditText) findViewById(R.id.edit_password);
        mBtnDelete = (ImageView) findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(this);
        mBtnShowPasswd = (ImageView) findViewById(R.id.btn_show_passwd);
        mBtnShowPasswd.setOnClickListener(this);
        mTextRegistAccount = (TextView) findViewById(R.id.text_regist_account);
        mTextRegistAccount.setOnClickListener(this);
        mTextResetPassword = (TextView) findViewById(R.id.text_reset_password);
        mTextResetPassword.setOnClickListener(this);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);
        // The button starts disabled. The text watchers are attached only after the saved number
        // is filled in, so that setText does not run checkInputState. The button therefore stays
        // disabled until one of the fields is edited.
        mBtnLogin.setEnabled(false);
        //设置用户名
        String userName = mPreferences.getString("phone_num", "");
        if (!TextUtils.isEmpty(userName)) {
            mEditAccount.setText(userName);
            mBtnDelete.setVisibility(View.VISIBLE);
            // When a number is already filled in, the focus jumps to the password field.
            mEditPassword.requestFocus();
        }

        mEditAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-checks both fields. The clear button is shown only while the
                // account field holds text.
                checkInputState();
                if (s.length() > 0) {
                    mBtnDelete.setVisibility(View.VISIBLE);
                } else {
                    mBtnDelete.setVisibility(View.GONE);
                }
            }
        });

        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The show-password button appears only while the password field holds text.
                checkInputState();
                if (s.length() > 0) {
                    mBtnShowPasswd.setVisibility(View.VISIBLE);
                } else {
                    mBtnShowPasswd.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the reset-password branch uses this shared intent; the other branches build their
        // own.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.father:
                hideKeyboard();
                break;
            case R.id.btn_delete:
                mEditAccount.setText("");
                break;
            case R.id.btn_show_passwd:
                // Comparing by identity works because both transformation methods are singletons.
                // If the text is plain, it is masked again; otherwise it becomes plain. The
                // button's selected state tracks whether the text is plain.
                if (mEditPassword.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    mBtnShowPasswd.setSelected(false);
                    mEditPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    // Changing the transformation can move the cursor, so it is placed after the
                    // last character again.
                    mEditPassword.setSelection(mEditPassword.getText().toString()
                            .length());
                } else {
                    mBtnShowPasswd.setSelected(true);
                    mEditPassword.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    mEditPassword.setSelection(mEditPassword.getText().toString()
                            .length());
                }
                break;
            case R.id.btn_login:
                YLUtils.hideInput(this);
                String account = mEditAccount.getText().toString().trim(); //获取账号
                String passwd = mEditPassword.getText().toString().trim(); //获取密码

                // The trimmed account is stored before the empty check, so even an empty value
                // overwrites "account".
                SharedPreferencesHelper.getInstance(getApplicationContext(), "karrobot_shared").saveStringValue("account", account);

                // Only the account is checked here. The password length rule is applied earlier
                // through checkInputState, which enables the button.
                if (!TextUtils.isEmpty(account)) {
                    login(account, passwd);
                    hideKeyboard();
                } else {
                    YLToaster.showShortToast(YLLoginActivity.this, R.string.phone_num_wrong);
                }
                break;
            case R.id.text_regist_account:
                Intent regist_intent = new Intent(YLLoginActivity.this, YLRegistAccountActivity.class);
                startActivity(regist_intent);
                // The login screen is closed after the registration screen is started.
                finish();
                rightToLeft();
                break;
            case R.id.text_reset_password:
                String phone_num = mEditAccount.getText().toString().trim();
                intent.setClass(this, YLResetPasswordActivity.class);
                // Passes type 0 and whatever is currently in the account field. Request code 1000
                // is not checked in onActivityResult.
                intent.putExtra("type", 0);
                intent.putExtra("phone_num", phone_num);
                startActivityForResult(intent, 1000);
                rightToLeft();
                break;
            case R.id.img_right:
                Intent connect_intent = new Intent(YLLoginActivity.this, YLConnectNetworkFirstStepActivity.class);
                startActivity(connect_intent);
                rightToLeft();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The password field is cleared on return from any started activity, whatever the request
        // or result code; the account text is kept.
        mEditPassword.setText("");
    }

    private void showZoneDescription(boolean show) {
    }

    @Override
    protected void receivedMsg(String msg) {

    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
        super.onBackPressed();
    }

    /**
     * 隐藏键盘
     */
    @Override
    public void hideKeyboard() {
        try {
            View view = getCurrentFocus();
            // With no focused view there is no window token to use, so nothing is done. Any
            // exception from the service lookup is caught and printed.
            if (null != view) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录请求
     *
     * @param account
     * @param password
     */
    private void login(String account, String password) {
        // Saved here because the later getKar step and the final write to preferences both read
        // it.
        phone_num = account;
        // This is step one of the chain. Its onBefore opens the progress dialog, and a successful
        // response moves on to getAccessToken.
        HttpUtils.login(YLLoginActivity.this, LOGINREQUEST, account, password, okCallBack);
    }

    /**
     * 获取Kar账号
     *
     * @param accessToken
     */
    private void getKar(String accessToken) {
        // Step three sends the access token from step two together with the phone number saved by
        // login.
        HttpUtils.getKar(accessToken, phone_num, YLLoginActivity.this, GETKAR, okCallBack);

    }

    /**
     * 获取AccessToken
     *
     * @param login_flushtoken
     */
    private void getAccessToken(String login_flushtoken) {
        // Step two exchanges the refresh token from the login response for an access token.
        HttpUtils.getAccessToken(login_flushtoken, YLLoginActivity.this, GETTOKENREQUEST, okCallBack);
    }

    /**
     * 查询Kar账号
     *
     * @param accessToken
     */
    private void queryKar(String accessToken) {
        HttpUtils.queryKar(accessToken, YLLoginActivity.this, QUERYKAR, okCallBack);
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Called only after the tokens and the account id are stored. Its result is only saved;
        // the home screen is opened without waiting for it.
        HttpUtils.getUserInfo(YLLoginActivity.this, GETUSERINFO, okCallBack);
    }

    /**
     * A single callback instance is passed to every request, and each event is routed by comparing
     * its tag. The chain order is LOGINREQUEST, then GETTOKENREQUEST, then GETKAR, and finally
     * GETUSERINFO.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
            Log.i("TAG", "loginLog  onBefore:" + tag.toString());
            // Only the login request opens the dialog. It stays open through the token and account
            // steps and is closed either on a failure or by the success runnable.
            if (tag.toString().equals(LOGINREQUEST)) {
                YLPopupWindowUtils.getInstance().showDialog(getString(R.string.logining), YLLoginActivity.this);
            }
        }

        @Override
        public void onAfter(Object tag) {
            Log.i("TAG", "loginLog onAfter:" + tag.toString());
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            Log.i("TAG", "loginLog onError:" + tag.toString());
            // Errors in the three chain steps close the dialog. An error in GETUSERINFO or
            // QUERYKAR does not change it.
            if (tag.toString().equals(LOGINREQUEST) || tag.toString().equals(GETTOKENREQUEST) || tag.toString().equals(GETKAR)) {
                YLPopupWindowUtils.getInstance().dismissDialog();
            }
        }

        @Override
        public void onResponse(Object body, Object tag) {
            Log.i("TAG", "loginLog onResponse:" + tag.toString());
            if (body != null) {
                Log.i("TAG", "onResponse:" + tag.toString());
                if (tag.toString().equals(LOGINREQUEST)) {
                    YLResponseBean response = YLJsonParseUtil.json2Object(body.toString(), YLResponseBean.class);
                    // A null parse result, or any return code other than success, goes to the else
                    // branch. There, showMessage shows a fixed failure toast for null, or the
                    // server's message otherwise.
                    if (response != null && response.getReturnCode().equals(YLConstant.CODE_REQUEST_SUCC_YL)) {
                        mKeyFlushToken = response.getResult().getFlushToken();
                        // This is the refresh-token expiry as an absolute time in ms: now +
                        // validTime seconds × 1000. For example, validTime 2592000 gives now +
                        // 30 days. It is saved under "flushToken_timestamp".
                        mKeyFlushTokenTimeStamp = System.currentTimeMillis()
                                + response.getResult().getValidTime() * 1000L;
                        // The chain continues with the refresh token from this response.
                        getAccessToken(response.getResult().getFlushToken());
                    } else {
                        YLPopupWindowUtils.getInstance().dismissDialog();
                        showMessage(response);
                    }
                } else if (tag.toString().equals(GETTOKENREQUEST)) {
                    YLResponseBean jsonResponse = YLJsonParseUtil.json2Object(body.toString(), YLResponseBean.class);
                    // Uses the same success test as the login step; on failure the dialog is
                    // closed and the message is shown.
                    if (jsonResponse != null && jsonResponse.getReturnCode().equals(YLConstant.CODE_REQUEST_SUCC_YL)) {
                        mKeyAccessToken = jsonResponse.getResult().getAccessToken();
                        getKar(jsonResponse.getResult().getAccessToken());
                    } else {
                        YLPopupWindowUtils.getInstance().dismissDialog();
                        showMessage(jsonResponse);
                    }
                } else if (tag.toString().equals(GETKAR)) {
                    YLKarAccountBean karAccountBean = YLJsonParseUtil.json2Object(body.toString(), YLKarAccountBean.class);
                    if (karAccountBean != null) {
                        // An err value of 0 is treated as success. Any other value only closes the
                        // dialog and shows no message.
                        if (karAccountBean.getErr() == 0) {
                            String lastKarAccount = SharedPreferencesHelper.getLastKarAccount(YLLoginActivity.this);
                            // If the account differs from the last stored one, the new account is
                            // stored and the device id and app key are emptied. For example, with
                            // "1001" stored and 1002 returned, both are cleared; if 1001 is
                            // returned, both are kept.
                            if (!lastKarAccount.equals(String.valueOf(karAccountBean.getAccount()))) {
                                SharedPreferencesHelper.setLastKarAccount(YLLoginActivity.this, String.valueOf(karAccountBean.getAccount()));
                                SharedPreferencesHelper.setUdId(YLLoginActivity.this, "");
                                SharedPreferencesHelper.setDeviceAppkey(YLLoginActivity.this, "");
                            }
                            // This is the only place where the refresh token, expiry, access
                            // token, account id and phone number are saved. commit() writes
                            // synchronously before getUserInfo is called.
                            SharedPreferences.Editor editor = mPreferences.edit();
                            editor.putLong("flushToken_timestamp", mKeyFlushTokenTimeStamp);
                            editor.putString("flushToken", mKeyFlushToken);
                            SharedPreferencesHelper.setAccessToken(YLLoginActivity.this, mKeyAccessToken);
                            SharedPreferencesHelper.setAccountId(YLLoginActivity.this, String.valueOf(karAccountBean.getAccount()));
                            editor.putString("phone_num", phone_num);
                            editor.commit();
                            getUserInfo();
                            // The runnable closes the dialog, opens the home screen and finishes
                            // this screen. It is passed to showResult rather than run here.
                            Runnable runnable = new Runnable() {

                                @Override
                                public void run() {
                                    YLPopupWindowUtils.getInstance().dismissDialog();
                                    Intent intent = new Intent(YLLoginActivity.this,
                                            YLHomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                    rightToLeft();
                                }
                            };
                            YLPopupWindowUtils.getInstance().showResult(getString(R.string.login_succ), runnable);
                            //成功后自动注册环信账号
                            YLEasemobHelper.getInstance().registEasemobAccount(YLLoginActivity.this, String.valueOf(karAccountBean.getAccount()));
                        } else {
                            YLPopupWindowUtils.getInstance().dismissDialog();
                        }
                    } else {
                        YLPopupWindowUtils.getInstance().dismissDialog();
                        YLToaster.showShortToast(YLLoginActivity.this, "请求失败");
                    }

                } else if ((tag.toString().equals(GETUSERINFO))) {
                    YLUserInfoBean userInfoBean = YLJsonParseUtil.json2Object(body.toString(), YLUserInfoBean.class);
                    // Requires a non-null list with at least one entry, and only the first entry
                    // is saved. Otherwise nothing is stored.
                    if (userInfoBean != null && userInfoBean.getUserInfo() != null && userInfoBean.getUserInfo().size() > 0) {
                        YLUserInfoUtils.setUserInfo(YLLoginActivity.this,userInfoBean.getUserInfo().get(0));
                    }

                }

            } else {
                // An empty body for any tag closes the dialog without showing a message.
                YLPopupWindowUtils.getInstance().dismissDialog();
            }
        }
    };

    /**
     * 检验输入内容
     */
    public void checkInputState() {
        boolean clickAble = true;
        // For example, a 7-character account with a 6-character password enables the button, while
        // a 6-character account or a 5-character password disables it. Lengths are measured before
        // trimming, so spaces count here even though login trims them.
        if (TextUtils.isEmpty(mEditAccount.getText().toString()) || mEditAccount.getText().length() < 7) {
            clickAble = false;
        }

        if (TextUtils.isEmpty(mEditPassword.getText().toString()) || mEditPassword.getText().length() < 6) {
            clickAble = false;
        }
        if (clickAble) {
            mBtnLogin.setEnabled(true);
        } else {
            mBtnLogin.setEnabled(false);
        }
    }

    /**
     * 显示错误信息
     */
    private void showMessage(Object response) {
        // The cast requires the argument to be a YLBaseResponseBean, a subclass of it, or null.
        // Null gives a fixed failure toast; otherwise the server's message is shown.
        YLBaseResponseBean baseResponseBean = (YLBaseResponseBean) response;
        if (baseResponseBean == null) {
            YLToaster.showShortToast(YLLoginActivity.this, "请求失败");
        } else {
            YLToaster.showShortToast(YLLoginActivity.this, baseResponseBean.getMessage());
        }
    }
}
