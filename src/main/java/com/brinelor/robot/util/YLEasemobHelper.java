/*
 * Wraps the Hyphenate chat SDK in a lazily created singleton. initEasemob stores the context,
 * configures and starts the SDK, and registers a group listener. Group invitations and join
 * applications from that listener are turned into JSON and sent with a user lookup; okCallBack
 * then fills in the user's nickname and avatar, saves the message through the DAO, sends a text to
 * the "admin" conversation and triggers the InviteCallBack refresh. registEasemobAccount creates
 * an account on a background thread and then logs in, and both logout methods clear the stored
 * token and user info and restart the login screen. initEasemob must run before any path that uses
 * appContext.
 */
package com.brinelor.robot.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brinelor.robot.R;
import com.brinelor.robot.dao.chat.YLDemoDBManager;
import com.brinelor.robot.dao.chat.YLInviteMessgeDao;
import com.brinelor.robot.model.YLInviteMessage;
import com.brinelor.robot.model.YLUserInfo;
import com.brinelor.robot.model.YLUserInfoBean;
import com.brinelor.robot.ui.YLLoginActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.NetUtils;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLEasemobHelper {
    /**
     * Created on the first getInstance call; the method is synchronized so concurrent first calls
     * share one instance.
     */
    private static YLEasemobHelper instance = null;
    /**
     * Set only by initEasemob and null until then; the group listener, okCallBack and
     * notifyNewInviteMessage all read it.
     */
    private Context appContext;

    private YLEasemobHelper() {
    }

    public static synchronized YLEasemobHelper getInstance() {
        if (instance == null) {
            instance = new YLEasemobHelper();
        }
        return instance;
    }

    public InviteCallBack getInviteCallBack() {
        return mInviteCallBack;
    }

    /**
     * The singleton keeps this callback until it is replaced, so the registered object stays
     * referenced; passing null stops the refresh calls.
     */
    public void setInviteCallBack(InviteCallBack mInviteCallBack) {
        this.mInviteCallBack = mInviteCallBack;
    }

    /**
     * Friend and group invitations are not auto-accepted, auto login is on, and messages are
     * sorted by server time.
     */
    public void initEasemob(Context context) {
        appContext = context;
        EMOptions options = new EMOptions();
        // 默认添加好友时，是不需要验证的，改成需要验证
        options.setAcceptInvitationAlways(false);
        //set if accept the group invitation automatically
        options.setAutoAcceptGroupInvitation(false);
        //set if auto login
        options.setAutoLogin(true);
        //set if sort the message by server time
        options.setSortMessageByServerTime(true);
        options.isAutoAcceptGroupInvitation();
        // Debug logging is turned off only when EaseUI reports a successful init.
        boolean init = EaseUI.getInstance().init(context, options);
        if (init) {
            EMClient.getInstance().setDebugMode(false);
        }
        // A new listener instance is registered on each call.
        MyGroupChangeListener myGroupChangeListener = new MyGroupChangeListener();
        EMClient.getInstance().groupManager().addGroupChangeListener(myGroupChangeListener);
    }


    /**
     * On account removal or login from another device it shows a toast and logs out; the context
     * must be an Activity because the handler casts it to post onto its UI thread and finish it.
     */
    public class MyConnectionListener implements EMConnectionListener {
        private Context mContext;

        public MyConnectionListener(Context context) {
            mContext = context;
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(final int error) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (error == EMError.USER_REMOVED) {
                        YLToaster.showShortToast(mContext, "你的账号已经被移除");
                        logout(mContext);
                    } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                        YLToaster.showShortToast(mContext, "你的账号已经在其他设备上登录");
                        Log.e("logout", "你的账号已经在其他设备上登录");
                        logout(mContext);
                    } else {
                        if (NetUtils.hasNetwork(mContext)) {

                        }
                    }
                }
            });
        }
    }

    /**
     * Invitations and join applications become stored invite messages through the user lookup; all
     * other group events are only logged.
     */
    class MyGroupChangeListener implements EMGroupChangeListener {
        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
            // When no group name arrives, it is fetched from the server; a null group stops
            // handling, while an exception leaves the name empty and handling goes on.
            if (TextUtils.isEmpty(groupName)) {
                try {
                    EMGroup _group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                    if (_group == null) {
                        return;
                    }
                    groupName = _group.getGroupName();
                } catch (Exception e) {

                }
            }
            // The message is serialized and sent along with the lookup, and okCallBack parses it
            // back from the tag to complete it.
            YLInviteMessage msg = new YLInviteMessage();
            msg.setGroupId(groupId);
            msg.setGroupName(groupName);
            msg.setGroupInviter(inviter);
            // from holds the inviter, so a later invitation from the same user to the same group
            // replaces this one when saved.
            msg.setFrom(inviter);
            msg.setStatus(YLInviteMessage.InviteMesageStatus.GROUPINVITATION);
            // look up the inviter's nickname, the message is completed in okCallBack
            HttpUtils.searchUserInfo(appContext, YLJsonParseUtil.object2Json(msg), inviter, okCallBack);
        }

        @Override
        public void onInvitationAccepted(String groupId, String invitee, String reason) {
            Log.e("onInvitationAccepted ", "user accept your invitation the group：" + groupId);
        }

        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason) {
            Log.e("onInvitationDeclined ", "user declined your invitation the group：" + groupId);
        }

        @Override
        public void onUserRemoved(String groupId, String groupName) {
            Log.e("onUserRemoved ", "receive invitation to join the group：" + groupId);
        }

        @Override
        public void onGroupDestroyed(String groupId, String groupName) {
            Log.e("onGroupDestroyed ", "receive invitation to join the group：" + groupId);
        }

        /**
         * Same path as onInvitationReceived, but the status is BEAPPLYED, no inviter is set, and
         * the applicant becomes from.
         */
        @Override
        public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {
            if (TextUtils.isEmpty(groupName)) {
                try {
                    EMGroup _group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                    if (_group == null) {
                        return;
                    }
                    groupName = _group.getGroupName();
                } catch (Exception e) {

                }
            }
            YLInviteMessage msg = new YLInviteMessage();
            msg.setGroupId(groupId);
            msg.setGroupName(groupName);
            msg.setFrom(applyer);
            msg.setStatus(YLInviteMessage.InviteMesageStatus.BEAPPLYED);
            HttpUtils.searchUserInfo(appContext, YLJsonParseUtil.object2Json(msg), applyer, okCallBack);
        }

        @Override
        public void onApplicationAccept(String groupId, String groupName, String accepter) {
            // Reads a string resource through appContext, so initEasemob must have run.
            Log.e("onApplicationAccept ", appContext.getString(R.string.Agreed_to_your_group_chat_application) + " the group：" + groupId);
        }

        @Override
        public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
            Log.e("onApplicationDeclined ", "your application was declined the group：" + groupId);
        }

        @Override
        public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {
            Log.e("AutoInvitationFrom", "receive invitation to join the group：" + groupId);
        }
    }

    /**
     * save and notify invitation message
     *
     * @param content text sent to the admin conversation
     * @param msg     invitation message to save
     * @param groupId group the invitation belongs to
     */
    private void notifyNewInviteMessage(String content, YLInviteMessage msg,String groupId) {
        // A null message is ignored; deleting by group and sender before saving keeps one stored
        // entry per sender and group, then the admin text is sent.
        if (msg != null) {
            YLInviteMessgeDao mInviteMessgeDao = new YLInviteMessgeDao(appContext);
            mInviteMessgeDao.deleteMessage(groupId,msg.getFrom());
            mInviteMessgeDao.saveMessage(msg);
            Log.e("help ", "receive invitation to join the group：" + msg.getGroupId());
            sendTextMessage(content, groupId, msg.getFrom(), msg.getGroupName());
        }

    }

    /**
     * Each preference edit is committed on its own: the token is blanked, its timestamp set to 0,
     * the user info replaced by an empty object and the udid blanked. CLEAR_TASK works only with
     * NEW_TASK, which together start the login screen on a cleared task; unlike the one-argument
     * overload, this passes show_user_name and does not finish the calling activity.
     */
    public void logout(Context mContext, boolean isShowUserName) {
        SharedPreferences loginSharedPreferences = mContext.getSharedPreferences("karrobot_shared",
                Context.MODE_PRIVATE);
        loginSharedPreferences.edit().putString("flushToken", "").commit();
        loginSharedPreferences.edit().putLong("flushToken_timestamp", 0L).commit();
        YLUserInfo userInfo = new YLUserInfo();
        YLUserInfoUtils.setUserInfo(mContext, userInfo);
        SharedPreferencesUtils.setUserUdid(mContext, "");
        Intent logout_intent = new Intent(mContext, YLLoginActivity.class);
        logout_intent.putExtra("show_user_name", isShowUserName);
        logout_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);//连同之前的Activity一起清掉
        logout_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        logout_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(logout_intent);
        ((Activity) mContext).overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
    }


    /**
     * Runs on a new thread because createAccount blocks; the password is the MD5 of the username.
     * Login is tried after success and after any HyphenateException, so an existing account still
     * gets logged in.
     */
    public void registEasemobAccount(final Context context, final String username) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String pwd = YLUtils.string2md5(username);
                    // call method in SDK
                    EMClient.getInstance().createAccount(username, pwd);
                    loginEasemobAccount(context, username);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            if (((Activity) context).isFinishing()) {
                                return;
                            }
                        }
                    });

                } catch (final HyphenateException e) {
                    loginEasemobAccount(context, username);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            if (!((Activity) context).isFinishing()) {
                                // Network, permission and illegal-name errors each show their own
                                // toast; an existing account stays silent, and any other code
                                // shows nothing.
                                int errorCode = e.getErrorCode();
                                if (errorCode == EMError.NETWORK_ERROR) {
                                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
                                } else if (errorCode == EMError.USER_ALREADY_EXIST) {
                                    // existing account: nothing to report, login was already attempted
                                } else if (errorCode == EMError.USER_AUTHENTICATION_FAILED) {
                                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.registration_failed_without_permission), Toast.LENGTH_SHORT).show();
                                } else if (errorCode == EMError.USER_ILLEGAL_ARGUMENT) {
                                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.illegal_user_name), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Any current session is logged out and the local DB closed first, with failures only logged,
     * and then the login uses the same MD5-derived password as registration.
     */
    private void loginEasemobAccount(final Context context, final String username) {
        try {
            EMClient.getInstance().logout(true);
            YLDemoDBManager.getInstance().closeDB();
        } catch (Exception e) {
            Log.e("loginEasemobAccount", "退出环信发送错误");
        }

        String pwd = YLUtils.string2md5(username);

        EMClient.getInstance().login(username, pwd, new EMCallBack() {
            @Override
            public void onSuccess() {
                try {
                    // The server fetch of joined groups may fail with only a log line; loading
                    // local groups and conversations into memory still runs afterwards.
                    EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    Log.e("loginEasemobAccount", "获取环信群组错误");
                }
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.e("loginEasemobAccount", "登录环信成功");
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.e("loginEasemobAccount", "登录环信中");
            }

            @Override
            public void onError(int code, final String message) {
                if (message != null) {
                    Log.e("loginEasemobAccount", message);
                } else {
                    Log.e("loginEasemobAccount", "登录环信发送错误");
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        if (!((Activity) context).isFinishing()) {
                            Toast.makeText(context, context.getString(R.string.Login_failed) + message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }


    /**
     * refresh is called after each invite message has been handed to the SDK for the admin
     * conversation.
     */
    public interface InviteCallBack {
        void refresh();
    }


    /**
     * One shared callback for every lookup; only onResponse does work, so on a failed lookup
     * nothing is stored or sent.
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

        }

        @Override
        public void onResponse(Object response, Object tag) {
            YLUserInfoBean userInfoBean = YLJsonParseUtil.json2Object(response.toString(), YLUserInfoBean.class);
            // Goes on only when the lookup returns at least one user, and then uses the first.
            if (null != userInfoBean && null != userInfoBean.getUserInfo() && userInfoBean.getUserInfo().size() > 0) {
                YLInviteMessage msg = YLJsonParseUtil.json2Object(tag.toString(), YLInviteMessage.class);
                // If the tag cannot be parsed, a blank message is used; its status is then not
                // GROUPINVITATION, so it takes the application branch.
                if (null==msg){
                    msg=new YLInviteMessage();
                }
                // The inviter field now holds the avatar URL and the group name field the
                // nickname; the real group name is kept in the local groupName for the text. For
                // nickname N inviting to group G, content becomes N邀请你加入群组"G" and the reason
                // 邀请你加入群组：G.
                msg.setGroupInviter(userInfoBean.getUserInfo().get(0).getAvatarURL());
                msg.setTime(System.currentTimeMillis());
                msg.setIsRead(0);
                String groupName=msg.getGroupName();
                msg.setGroupName(userInfoBean.getUserInfo().get(0).getNickName());
                String content;
                if (msg.getStatus()== YLInviteMessage.InviteMesageStatus.GROUPINVITATION){
                    content=userInfoBean.getUserInfo().get(0).getNickName()+"邀请你加入群组\""+ groupName+"\"";
                    msg.setReason("邀请你加入群组："+ groupName);
                }else {
                    content=userInfoBean.getUserInfo().get(0).getNickName()+"申请加入群组\""+ groupName+"\"";
                    msg.setReason("申请加入群组："+ groupName);
                }
                notifyNewInviteMessage(content, msg, msg.getGroupId());
            }
        }
    };

    /**
     * Sends a one-to-one text to user "admin" whose attributes carry the group id, the sender's id
     * and, by this point, the sender's nickname; refresh runs right after sendMessage is called,
     * not on delivery.
     */
    protected void sendTextMessage(String content, String groupId, String applyId, String applyName) {
        EMMessage message = EMMessage.createTxtSendMessage(content, "admin");
        if (message!=null){
            message.setChatType(EMMessage.ChatType.Chat);
            message.setAttribute("groupId",groupId);
            message.setAttribute("applyId",applyId);
            message.setAttribute("applyName",applyName);
            EMClient.getInstance().chatManager().sendMessage(message);
            if (mInviteCallBack!=null){
                mInviteCallBack.refresh();
            }
        }
    }

    /**
     * Holds the callback read and written by getInviteCallBack and setInviteCallBack.
     */
    private InviteCallBack mInviteCallBack;
    /**
     * Clears the same stored values and starts login the same way as the two-argument overload,
     * but passes no show_user_name extra and also finishes the calling activity, which must be an
     * Activity.
     */
    public void logout(final Context mContext) {
        SharedPreferences loginSharedPreferences = mContext.getSharedPreferences("karrobot_shared",
                Context.MODE_PRIVATE);
        loginSharedPreferences.edit().putString("flushToken", "").commit();
        loginSharedPreferences.edit().putLong("flushToken_timestamp", 0L).commit();
        YLUserInfo userInfo = new YLUserInfo();
        YLUserInfoUtils.setUserInfo(mContext, userInfo);
        SharedPreferencesUtils.setUserUdid(mContext, "");
        Intent logout_intent = new Intent(mContext, YLLoginActivity.class);
        logout_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);//连同之前的Activity一起清掉
        logout_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        logout_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(logout_intent);
        ((Activity) mContext).overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
        ((Activity) mContext).finish();
    }

}
