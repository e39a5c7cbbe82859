/*
 * Binds an email address to the account whose phone number is stored in the "karrobot_shared"
 * preferences. The user types an email and a verification code, and two text watchers re-run
 * checkInputState so the bind button is enabled only while both fields are long enough. The
 * get-code button asks the server to send a code to the stored phone number. The bind button shows
 * a progress dialog and sends the phone number, code and email. Both requests report to one shared
 * callback, which tells them apart by their tag string, and onDestroy cancels requests under both
 * tags.
 */
package com.brinelor.robot.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.brinelor.robot.model.YLResponseBean;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLPopupWindowUtils;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.util.YLUtils;
import com.brinelor.robot.view.YLTimeButton;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLBindEmailActivity extends YLBaseActivity implements View.OnClickListener {

    private LinearLayout mBtnBack;
    private Button mBtnResetPasswd;
    private EditText mEditAccount,mEditCode;
    private ImageView mBtnDelete;
    private LinearLayout mFather;
    private YLTimeButton mBtnGetCode;
    private String mPhoneNum;
    private TextView mTvTip;

    /**
     * These two tags label the outgoing requests, pick the branch in onResponse and are cancelled
     * in onDestroy, so their values must stay different from each other.
     */
    private final String BINDEMAIL = "bind_email";
    private final String CODESENDED = "code_sended";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is inflated without a parent and then added to the base layout's rl_body
        // with explicit MATCH_PARENT params, because inflating with a null root drops the layout's
        // own root params.
        View contentView = getLayoutInflater().inflate(R.layout.yl_activity_bind_email, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        setTitle(getString(R.string.bind_email));
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        initView();
    }

    private void initView() {
        mFather = (LinearLayout) findViewById(R.id.father);
        mFather.setOnClickListener(this);
        mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mEditAccount = (EditText) findViewById(R.id.edit_account);
        mBtnDelete = (ImageView) findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(this);

        mEditCode = (EditText) findViewById(R.id.edit_code);
        mTvTip = (TextView) findViewById(R.id.tv_tip);
        mBtnGetCode = (YLTimeButton) findViewById(R.id.btn_get_code);
        mBtnGetCode.setOnClickListener(this);
        mBtnResetPasswd = (Button) findViewById(R.id.btn_reset_passwd);
        mBtnResetPasswd.setText(R.string.bind);
        mBtnResetPasswd.setOnClickListener(this);
        // The bind button starts disabled and is enabled only by checkInputState once both fields
        // pass its length checks.
        mBtnResetPasswd.setEnabled(false);

        LinearLayout ll_code = (LinearLayout) findViewById(R.id.ll_code);
        SharedPreferences preferences = getSharedPreferences("karrobot_shared",MODE_PRIVATE);

        // The phone number comes only from preferences, never from the edit fields, and defaults
        // to "" when no number is stored; it is used both to request the code and to bind.
        mPhoneNum = (preferences.getString("phone_num", "") == null ? ""
                : preferences.getString("phone_num", ""));
        mEditAccount.setEnabled(true);
        mBtnResetPasswd.setVisibility(View.VISIBLE);
        ll_code.setVisibility(View.VISIBLE);
        mTvTip.setText(getResources().getString(R.string.ubind_email_tip));
        mEditAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int
                    count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. It re-checks both fields, and the delete icon is shown
                // only while the email field holds at least one character.
                checkInputState();
                if(s.length() > 0){
                    mBtnDelete.setVisibility(View.VISIBLE);
                }else{
                    mBtnDelete.setVisibility(View.GONE);
                }
            }
        });

        mEditCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputState();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests under either tag are cancelled when the screen is destroyed.
        OkHttpUtils.getInstance().cancelTag(BINDEMAIL);
        OkHttpUtils.getInstance().cancelTag(CODESENDED);
        mBtnGetCode.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.father:
                hideKeyboard();
                break;
            case R.id.btn_delete:
                mEditAccount.setText("");
                break;
            case R.id.btn_get_code:
                // A code is requested only when the stored number passes checkPhoneNum; otherwise
                // a toast is shown and nothing is sent. The button is disabled before the request
                // goes out.
                if (YLUtils.checkPhoneNum(mPhoneNum)) {
                    mBtnGetCode.setEnabled(false);
                    getVeriCode(mPhoneNum);
                } else {
                    YLToaster.showShortToast(YLBindEmailActivity.this,
                            R.string.phone_num_wrong);
                }
                break;
            case R.id.btn_reset_passwd:
                // Both values are trimmed before sending, so surrounding spaces never reach the
                // server.
                String veriCode = mEditCode.getText().toString().trim();
                String email = mEditAccount.getText().toString().trim();
                YLUtils.hideInput(this);
                // The progress dialog opened here is closed by onError, by showMessage, by the
                // null-response branch, or by the runnable passed in showResult.
                YLPopupWindowUtils.getInstance().showDialog(getString(R.string.binding), YLBindEmailActivity.this);
                bindEmail(mPhoneNum,veriCode,email);

                break;
            case R.id.btn_back:
                onBackPressed();
                leftToRight();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

    private void bindEmail(String phone_num,String verifyCode, String email) {
        HttpUtils.bindEmail(phone_num, verifyCode, email, YLBindEmailActivity.this, BINDEMAIL, okCallBack);
    }

    private void getVeriCode(String phoneNum) {
        HttpUtils.getVeriCodeNew(-1, "", phoneNum, YLBindEmailActivity.this, CODESENDED, okCallBack);
    }

    /**
     * Hides the soft keyboard using the window token of the focused view; nothing happens when no
     * view has focus, and any exception is printed and swallowed.
     */
    @Override
    public void hideKeyboard() {
        try {
            // 隐藏键盘
            View v = getCurrentFocus();
            if (v != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkInputState() {
        boolean clickAble = true;
        if (TextUtils.isEmpty(mEditAccount.getText().toString())||mEditAccount.getText().length()<11) {
            clickAble = false;
        }
        if (TextUtils.isEmpty(mEditCode.getText().toString()) || mEditCode.getText().length()<4 ) {
            clickAble = false;
        }
        if (clickAble) {
            mBtnResetPasswd.setEnabled(true);
        } else {
            mBtnResetPasswd.setEnabled(false);
        }
    }

    /**
     * One callback serves both requests; onBefore and onAfter do nothing, and onError only closes
     * the progress dialog without a toast.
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
            YLPopupWindowUtils.getInstance().dismissDialog();
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (response != null) {
                // Bind responses count as success only when the parsed return code equals
                // CODE_REQUEST_SUCC_YL, which leads to showResult and then closes the screen. Any
                // other outcome, including a bean that fails to parse, goes to showMessage.
                if(tag.toString().equals(BINDEMAIL)) {
                    YLResponseBean responseBean = YLJsonParseUtil.json2Object(response.toString(),YLResponseBean.class);
                    if(responseBean!=null&&responseBean.getReturnCode().equals(YLConstant.CODE_REQUEST_SUCC_YL))
                        showResult(getString(R.string.bind_succ), true);
                    else
                        showMessage(responseBean);
                }else if(tag.toString().equals(CODESENDED)) {
                    // Every code-request response goes to showMessage, so a success also shows a
                    // toast carrying the server's message.
                    YLResponseBean responseBean = YLJsonParseUtil.json2Object(response.toString(),YLResponseBean.class);
                    showMessage(responseBean);
                }
            }else{
                // A null response closes the dialog and shows no message.
                YLPopupWindowUtils.getInstance().dismissDialog();
            }
        }
    };

    /**
     * Closes the dialog, then shows a toast. A null bean gives a generic failure text, a success
     * code shows the server message alone, and any other code is put in brackets before the
     * message, as "[code]message".
     */
    private void showMessage(Object object) {
        YLPopupWindowUtils.getInstance().dismissDialog();
        YLBaseResponseBean baseResponseBean = (YLBaseResponseBean)object;
        if(baseResponseBean==null)
            YLToaster.showShortToast(YLBindEmailActivity.this,"请求失败");
        else if(baseResponseBean.getReturnCode().equals(YLConstant.CODE_REQUEST_SUCC_YL))
            YLToaster.showShortToast(YLBindEmailActivity.this,baseResponseBean.getMessage());
        else
            YLToaster.showShortToast(YLBindEmailActivity.this,"["+baseResponseBean.getReturnCode()+"]"+baseResponseBean.getMessage());
    }

    @Override
    protected void receivedMsg(String message) {

    }

    /**
     * The runnable is handed to YLPopupWindowUtils, and when it runs it closes the dialog. With
     * skip true it also finishes this screen and plays the left-to-right transition.
     */
    private void showResult(String info, final boolean skip) {
        YLPopupWindowUtils.getInstance().showResult(info, new Runnable() {
            public void run() {
                YLPopupWindowUtils.getInstance().dismissDialog();
                if (skip) {
                    YLBindEmailActivity.this.finish();
                    leftToRight();
                }
            }
        });
    }
}
