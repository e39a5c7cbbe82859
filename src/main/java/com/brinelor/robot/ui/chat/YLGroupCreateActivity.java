/*
 * Lets the user type a group name and create a public chat group that needs approval to join,
 * using the Hyphenate client, then registers the group with a backend over HTTP and posts a first
 * message to it. onCreate places the inflated layout inside the base activity's body and sets up
 * the title bar. initView adds a text watcher that enables the Create and clear controls only
 * while the field has text. Create shows a progress dialog and builds the group on a worker
 * thread. It then returns to the UI thread to send the message, set RESULT_OK and finish, or to
 * show an error toast.
 */
package com.brinelor.robot.ui.chat;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinelor.robot.R;
import com.brinelor.robot.ui.YLBaseActivity;
import com.brinelor.robot.util.YLToaster;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLGroupCreateActivity extends YLBaseActivity implements View.OnClickListener {

    /**
     * Tag passed to HttpUtils.createGroup; onResponse compares the reply's tag with it to
     * recognise the group-creation response.
     */
    private final String CREATEGROUP = "create_group";
    private EditText mEditGroup;
    private Button mBtnCreate;
    private ImageView mImgDelete;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the MATCH_PARENT params built below set its size when it is
        // added to rl_body.
        View contentView = getLayoutInflater().inflate(R.layout.yl_activity_group_create, null);
        final RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);

        setTitle(getString(R.string.create));
        // The title bar shows the text back button, labelled Cancel below, and hides the icon back
        // button and the right-hand area.
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setVisibility(View.VISIBLE);
        tv_back.setText(getString(R.string.cancel));
        initView();
    }

    private void initView() {
        mEditGroup = (EditText) findViewById(R.id.edit_group);
        mBtnCreate = (Button) findViewById(R.id.btn_create);
        // Create and clear start disabled because the field starts empty; the text watcher
        // switches them on and off from then on.
        mBtnCreate.setEnabled(false);
        mImgDelete = (ImageView) findViewById(R.id.img_delete);
        mImgDelete.setOnClickListener(this);
        mImgDelete.setEnabled(false);
        mImgDelete.setVisibility(View.INVISIBLE);

        mEditGroup.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty text enables Create, including spaces only; onClick rejects a name
                // that is blank after trimming.
                if (null != charSequence && !charSequence.equals("") && charSequence.length() > 0) {
                    mImgDelete.setEnabled(true);
                    mImgDelete.setVisibility(View.VISIBLE);
                    mBtnCreate.setEnabled(true);
                } else {
                    mImgDelete.setEnabled(false);
                    mImgDelete.setVisibility(View.INVISIBLE);
                    mBtnCreate.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        findViewById(R.id.tv_back).setOnClickListener(this);
        mBtnCreate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_delete:
                // Clearing the text also fires the watcher, which disables Create.
                mEditGroup.setText("");
                mImgDelete.setEnabled(false);
                mImgDelete.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_create:
                // The trim here catches names like "   " that passed the watcher's length check,
                // and shows a toast instead of creating a group.
                if (!mEditGroup.getText().toString().trim().equals("")) {
                    try {
                        createGroup();
                    } catch (Exception e) {
                        YLToaster.showShortToast(this, "创建群组失败");
                    }
                } else
                    YLToaster.showShortToast(this, "群组名不能为空");
                break;
            case R.id.tv_back:
                onBackPressed();
                leftToRight();
                break;
        }
    }

    private void createGroup() {
        try {
            // A new dialog is made on each call; the worker thread dismisses it on success and on
            // HyphenateException.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.create_group_tip));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The name is read untrimmed on the worker thread, so leading and trailing
                    // spaces stay in the group name.
                    String groupName = mEditGroup.getText().toString();
                    String desc = "KAR chat";
                    // No initial members are invited; only the creator is in the new group.
                    String[] members = new String[]{};
                    try {
                        EMGroupManager.EMGroupOptions option = new EMGroupManager.EMGroupOptions();
                        option.maxUsers = 100;
                        String reason = "快加入吧";
                        // The reason is the current user, then the fixed invite text, then the
                        // group name, all joined with no separators.
                        reason = EMClient.getInstance().getCurrentUser() + reason +
                                groupName;

                        // Public group where each join request needs approval; maxUsers above caps
                        // it at 100 members.
                        option.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval;
                        // This call blocks and throws HyphenateException on failure, which is why
                        // it runs off the UI thread.
                        final EMGroup mEMGroup = EMClient.getInstance().groupManager().createGroup(groupName, desc, members, reason, option);
                        Log.e("create :", mEMGroup.getGroupId() + " " + mEMGroup.getGroupName());

                        // Backend registration uses okCallBack, which acts on no result, so an
                        // HTTP failure does not stop the success path below.
                        HttpUtils.createGroup(YLGroupCreateActivity.this, CREATEGROUP, mEMGroup.getGroupId(), mEMGroup.getGroupName(), okCallBack);

                        // Dialog and activity calls must run on the UI thread: send the first
                        // message, dismiss the dialog, report RESULT_OK to the caller, and close.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendTextMessage("创建群组成功", mEMGroup);
                                mProgressDialog.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    } catch (final HyphenateException e) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                // An unreachable server gets a localized message; any other error
                                // code shows the exception's own message.
                                if (e.getErrorCode() == EMError.SERVER_NOT_REACHABLE) {
                                    Toast.makeText(YLGroupCreateActivity.this, getString(R.string.not_connect_to_server), Toast.LENGTH_LONG).show();

                                } else {
                                    Toast.makeText(YLGroupCreateActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                }
                            }

                        });
                    }
                }
            }).start();
        } catch (Exception e) {
            Log.e("Exception", e.getMessage().toString());
        }
    }

    /**
     * Every callback method is empty, and onResponse only checks the tag, so backend replies and
     * errors have no visible effect.
     */
    OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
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
            if (tag.toString().equals(CREATEGROUP)) {

            }
        }
    };

    /**
     * Builds a text message addressed to the group id, tagged with type "cmd_cg" and an empty
     * nickName, marks it as a group chat, and sends it through the chat manager.
     */
    protected void sendTextMessage(String content, EMGroup mEMGroup) {
        EMMessage message = EMMessage.createTxtSendMessage(content, mEMGroup.getGroupId());
        message.setAttribute("nickName", "");
        message.setAttribute("type", "cmd_cg");
        if (message != null) {
            //设置消息为组聊消息
            message.setChatType(EMMessage.ChatType.GroupChat);
            //发送消息
            EMClient.getInstance().chatManager().sendMessage(message);
        }
    }

    /**
     * Required by the base activity; messages received here are ignored.
     */
    @Override
    protected void receivedMsg(String msg) {

    }
}
