/*
 * Lets the user invite another person into a chat group by phone number. The group id comes from
 * the launching intent. The create button checks the input, then searches for the user over HTTP
 * under the search tag. The shared callback shows a searching dialog and, on a match, passes the
 * first result's account to addMembersToGroup. That method calls the chat SDK on a worker thread
 * and reports success or failure back on the UI thread, and a successful invite closes the screen
 * once the result popup's action runs.
 */
package com.brinelor.robot.ui.chat;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLUserInfo;
import com.brinelor.robot.model.YLUserInfoBean;
import com.brinelor.robot.ui.YLBaseActivity;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLPopupWindowUtils;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.util.YLUserInfoUtils;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 邀请联系人
 *
 */
public class YLInviteActivity extends YLBaseActivity implements View.OnClickListener {

    /**
     * Group to invite into, read from the "groupId" intent extra; it is null when the extra is
     * absent.
     */
    private String mGroupId;
    private EditText mEditGroup;
    private ImageView mImgDelete;
    private ProgressDialog progressDialog;
    /**
     * Tag given to the search request so onResponse can recognise its reply and onDestroy can
     * cancel it.
     */
    private final String SEARCH_USER = "search_user";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.yl_activity_invite, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);

        setTitle(getString(R.string.invite_member));
        // The shared title bar's back button is hidden; the right-side area shows a cancel label
        // instead, and its click closes the screen.
        findViewById(R.id.btn_back).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        TextView text_right = (TextView) findViewById(R.id.text_right);
        text_right.setVisibility(View.VISIBLE);
        text_right.setText(getString(R.string.cancel));
        mGroupId = getIntent().getStringExtra("groupId");

        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any search still in flight once the screen is gone.
        OkHttpUtils.getInstance().cancelTag(SEARCH_USER);
    }

    private void initView() {
        mEditGroup = (EditText) findViewById(R.id.edit_group);
        mImgDelete = (ImageView) findViewById(R.id.img_delete);
        mImgDelete.setOnClickListener(this);
        // The clear icon starts hidden and disabled because the field starts empty.
        mImgDelete.setEnabled(false);
        mImgDelete.setVisibility(View.GONE);
        mEditGroup.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear icon is shown and clickable only while the field holds at least one
                // character, so deleting the last character hides it again.
                if (charSequence == null || charSequence.equals("")
                        || charSequence.length() <= 0) {
                    mImgDelete.setEnabled(false);
                    mImgDelete.setVisibility(View.GONE);
                } else {
                    mImgDelete.setEnabled(true);
                    mImgDelete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        findViewById(R.id.rl_right).setOnClickListener(this);
        findViewById(R.id.btn_create).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_delete:
                mEditGroup.setText("");
                mImgDelete.setEnabled(false);
                mImgDelete.setVisibility(View.GONE);
                break;
            case R.id.btn_create:
                // Only non-blank input is searched. The trimmed text is compared with the number
                // stored under "phone_num" in private preferences so the user cannot invite
                // themselves. With nothing stored the default empty string never matches non-blank
                // input.
                if (!mEditGroup.getText().toString().trim().equals("")) {
                    SharedPreferences spf = getSharedPreferences("karrobot_shared", MODE_PRIVATE);
                    String phoneNum = spf.getString("phone_num", "");
                    if (phoneNum != null && phoneNum.equals(mEditGroup.getText().toString().trim())) {
                        YLToaster.showShortToast(this, "不能邀请自己");
                        return;
                    }
                    HttpUtils.searchUser(this, SEARCH_USER, mEditGroup.getText().toString(), okCallBack);
                } else {
                    YLToaster.showShortToast(this, "手机号不能为空");
                }
                break;
            case R.id.rl_right:
                // Cancel label: go back with a left-to-right transition.
                onBackPressed();
                leftToRight();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a result popup whose runnable dismisses it and, only when skip is true, finishes this
     * screen with a right-to-left transition.
     */
    private void showResult(String info, final boolean skip) {
        YLPopupWindowUtils.getInstance().showResult(info, new Runnable() {
            @Override
            public void run() {
                YLPopupWindowUtils.getInstance().dismissDialog();
                if (skip) {
                    finish();
                    rightToLeft();
                }
            }
        });
    }


    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
            // This dialog stays up through the invite step. It is dismissed on error, on an empty
            // or unrecognised reply, or in the invite's failure branch; the success path hands
            // over to showResult.
            YLPopupWindowUtils.getInstance().showDialog("查找中...", YLInviteActivity.this);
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
            if (tag.toString().equals(SEARCH_USER)) {
                YLUserInfoBean userInfoBean = YLJsonParseUtil.json2Object(response.toString(), YLUserInfoBean.class);
                // Only the first matching user is invited, identified by its account rather than
                // by the number typed.
                if (userInfoBean != null && userInfoBean.getUserInfo() != null && userInfoBean.getUserInfo().size() > 0) {
                    addMembersToGroup(new String[]{userInfoBean.getUserInfo().get(0).getKarAccount()});
                } else {
                    YLPopupWindowUtils.getInstance().dismissDialog();
                    YLToaster.showShortToast(YLInviteActivity.this, "查找用户失败");
                }
            }else{
                YLPopupWindowUtils.getInstance().dismissDialog();
            }
        }
    };

    /**
     * 添加群成员
     */
    private void addMembersToGroup(final String[] newmembers) {
        // Read up front and captured as final for the worker's error runnable.
        final String addMembersFailed = getResources().getString(R.string.Add_group_members_fail);
        // inviteUser is a blocking SDK call, so the whole invite runs on a new thread and every UI
        // update goes back through runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    SharedPreferences spf = getSharedPreferences("karrobot_shared", MODE_PRIVATE);
                    YLUserInfo userInfo = YLUserInfoUtils.getUserInfo(YLInviteActivity.this);
                    String name;
                    // The invite text uses the nickname when one is set; otherwise it uses the
                    // masked phone number, so the full number is not shown to the invitee.
                    if (userInfo != null && userInfo.getNickName() != null && !userInfo.getNickName().equals("")) {
                        name = userInfo.getNickName();
                    } else {
                        name = mixPhoneNum(spf.getString("phone_num", ""));
                    }
                    // If getGroup returns null, the next line throws and the catch below reports
                    // it as a failure.
                    EMGroup group = EMClient.getInstance().groupManager().getGroup(mGroupId);
                    String reason = name + "邀请你加入" + group.getGroupName();
                    // 调用sdk的添加群成员方法
                    EMClient.getInstance().groupManager().inviteUser(mGroupId, newmembers, reason);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showResult(getString(R.string.invite_success), true);
                        }
                    });
                } catch (final Exception e) {
                    // The chat service refuses the invite of a member who is not the owner; any
                    // other failure shows its own message.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            YLPopupWindowUtils.getInstance().dismissDialog();
                            boolean notOwner = e instanceof HyphenateException
                                    && ((HyphenateException) e).getErrorCode() == EMError.GROUP_PERMISSION_DENIED;
                            YLToaster.showShortToast(YLInviteActivity.this, addMembersFailed + ":" + (notOwner ? "你不是群主" : e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    private String mixPhoneNum(String phoneNum) {
        // Keeps the first three and last three characters, so "12345678901" becomes "123*****901".
        // Input shorter than three characters makes substring throw, which here ends in the
        // invite's failure toast.
        return phoneNum.substring(0, 3) + "*****" + phoneNum.substring(phoneNum.length() - 3);
    }

    @Override
    protected void receivedMsg(String msg) {

    }
}
