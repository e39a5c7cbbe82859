/*
 * Shows the chat conversation list on top of the library conversation-list fragment. It hides the
 * inherited title bar and the views beside it, adds a network error banner, and reads the unread
 * invite count from the local invite store before setup and on each resume. Rows before the end of
 * the conversation list open a conversation. Rows after it index into the group list and open that
 * group's chat. showDialog, acceptInvitation and refuseInvitation handle a group invitation or
 * join application carried by a message: accepting loads the group on a worker thread, accepts on
 * the server, sends a join notice to the group and refreshes the home screen.
 */
package com.brinelor.robot.ui.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brinelor.robot.R;
import com.brinelor.robot.constants.YLConstant;
import com.brinelor.robot.dao.chat.YLInviteMessgeDao;
import com.brinelor.robot.ui.YLHomeActivity;
import com.brinelor.robot.view.YLPopupWindowGroupManage;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.NetUtils;
import com.unisound.unikar.karlibrary.model.UserInfo;
import com.unisound.unikar.karlibrary.util.UserInfoUtils;

/**
 * conversation list fragment
 */
public class YLConversationListFragment extends EaseConversationListFragment {
    /**
     * Banner text inside the error view; onConnectionDisconnected sets it.
     */
    private TextView mErrorText;

    @Override
    protected void initView() {
        super.initView();
        View errorView = View.inflate(getActivity(), R.layout.yl_em_chat_neterror_item, null);
        // errorItemContainer comes from the base fragment; the banner is added to it after the
        // base views exist.
        errorItemContainer.addView(errorView);
        mErrorText = (TextView) errorView.findViewById(R.id.tv_connect_errormsg);
    }

    /**
     * Loads the unread invite count from the local store into the inherited unRead field, as
     * setUpView and onResume also do.
     */
    public void setUnread(){
        YLInviteMessgeDao mYLInviteMessgeDao=new YLInviteMessgeDao(getActivity());
        unRead=mYLInviteMessgeDao.getUnreadMessagesCount();
    }

    @Override
    protected void setUpView() {
        // The title bar is hidden but still configured, including the right button that opens the
        // group manage popup.
        titleBar.setVisibility(View.GONE);

        titleBar.setTitle(getString(R.string.chat_list));
        titleBar.setLeftLayoutVisibility(View.GONE);
        titleBar.setLeftEnabled(false);

        titleBar.setRightImageResource(R.drawable.yl_group_manage_add);
        titleBar.setRightImageVisibility(View.VISIBLE);
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Here "this" is the anonymous click listener, not the fragment, so the popup
                // receives the listener.
                YLPopupWindowGroupManage groupManagePopup=new YLPopupWindowGroupManage(getActivity(),this);
                groupManagePopup.setFocusable(true);
                groupManagePopup.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, 0);
                groupManagePopup.update();
            }
        });

        // Hides each child of the title bar's parent that is not a LinearLayout.
        ViewGroup viewGroup=(ViewGroup)titleBar.getParent();
        for(int i=0;i<viewGroup.getChildCount();i++){
            View viewchild=viewGroup.getChildAt(i);
            if(!(viewchild instanceof LinearLayout)){
                viewchild.setVisibility(View.GONE);
            }
        }

        YLInviteMessgeDao mYLInviteMessgeDao=new YLInviteMessgeDao(getActivity());
        unRead=mYLInviteMessgeDao.getUnreadMessagesCount();

        // Long presses on a row go through onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(conversationListView);
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below conversationList.size() are conversations; the rest index
                // grouplist by position minus that size. With 3 conversations, position 5 opens
                // grouplist entry 2.
                if(position<conversationList.size()){
                    EMConversation conversation = conversationListView.getItem(position);
                    String username = conversation.getUserName();
                    // A conversation whose name is the current user only shows a toast.
                    if (username.equals(EMClient.getInstance().getCurrentUser()))
                        Toast.makeText(getActivity(), R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
                    else {
                        // start chat acitivity
                        if(conversation.isGroup()){
                            Intent intent = new Intent(getActivity(), YLChatActivity.class);
                            if(conversation.isGroup()){
                                if(conversation.getType() == EMConversation.EMConversationType.ChatRoom){
                                    // it's chat room
                                    intent.putExtra("chatType", YLConstant.CHATTYPE_YL_CHATROOM);
                                }else{
                                    intent.putExtra("chatType", YLConstant.CHATTYPE_YL_GROUP);
                                }

                            }
                            intent.putExtra("userId", username);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
                        }else{
                            Intent intent = new Intent(getActivity(), YLNewFriendsMsgActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
                        }
                    }
                }else{
                    // positions after the conversations belong to the group list
                    Intent intent = new Intent(getActivity(), YLChatActivity.class);
                    intent.putExtra("chatType", YLConstant.CHATTYPE_YL_GROUP);
                    intent.putExtra("userId", grouplist.get(position-conversationList.size()).getGroupId());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
                }
            }

        });
        // Base setup runs after the custom item click listener is in place.
        super.setUpView();
    }

    @Override
    protected void onConnectionDisconnected() {
        super.onConnectionDisconnected();
        // Tells a working network with no chat server connection apart from having no network at
        // all.
        if (NetUtils.hasNetwork(getActivity())) {
            mErrorText.setText(R.string.can_not_connect_chat_server_connection);
        } else {
            mErrorText.setText(R.string.the_current_network);
        }
    }

    @Override
    public void onResume() {
        // The count is refreshed before the base onResume runs.
        YLInviteMessgeDao mYLInviteMessgeDao=new YLInviteMessgeDao(getActivity());
        unRead=mYLInviteMessgeDao.getUnreadMessagesCount();

        super.onResume();
    }

    /**
     * Adds no items, so any menu shown here contains only what other code adds.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu id decides whether messages are deleted with the conversation. Any other id
        // keeps the false default, which deletes the conversation only.
        boolean deleteMessage = false;
        if (item.getItemId() == R.id.delete_message) {
            deleteMessage = true;
        } else if (item.getItemId() == R.id.delete_conversation) {
            deleteMessage = false;
        }
        int pos = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        // Positions in the group list part are ignored. True is returned in every case, so the
        // selection is always consumed.
        if(pos<conversationList.size()){
            EMConversation tobeDeleteCons = conversationListView.getItem(pos);
            if (tobeDeleteCons == null) {
                return true;
            }
            // For group chats, the group is also removed from the @-mention tracker before the
            // delete.
            if (tobeDeleteCons.getType() == EMConversation.EMConversationType.GroupChat) {
                EaseAtMessageHelper.get().removeAtMeGroup(tobeDeleteCons.getUserName());
            }
            // A failed delete is only printed, and the list is still refreshed.
            try {
                // delete conversation
                EMClient.getInstance().chatManager().deleteConversation(tobeDeleteCons.getUserName(), deleteMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            refresh();
        }
        return true;
    }

    /**
     * Shows a full-screen transparent popup for lastMessage with accept and refuse buttons. Each
     * button then deletes the "admin" conversation with its messages, refreshes the list and
     * closes the popup.
     */
    private void showDialog(EMMessage lastMessage){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.yl_dialog_wifi_unable, null);
        final PopupWindow dialog=new PopupWindow(view);

        Button btn_set=(Button)view.findViewById(R.id.btn_set);
        btn_set.setText(R.string.invite_agree);
        btn_set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                acceptInvitation(lastMessage);
                try {
                    // delete conversation
                    EMClient.getInstance().chatManager().deleteConversation("admin", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refresh();
                dialog.dismiss();
            }
        });

        TextView tv_title=(TextView)view.findViewById(R.id.tv_title);
        // A non-empty applyId marks a join application and an empty one an invitation;
        // acceptInvitation makes the same test to pick the server call.
        String applyId=lastMessage.getStringAttribute("applyId","");
        if(applyId!=null&&!applyId.equals("")){
            tv_title.setText(R.string.invite_apply);
        }else{
            tv_title.setText(R.string.invite_dispose);
        }
        TextView text_back=(TextView)view.findViewById(R.id.text_back);
        text_back.setText(R.string.invite_refuse);
        text_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String groupId=lastMessage.getStringAttribute("groupId","");
                refuseInvitation(groupId);
                try {
                    // delete conversation
                    EMClient.getInstance().chatManager().deleteConversation("admin", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refresh();
                dialog.dismiss();
            }
        });

        // Any touch reaching the popup's root view closes it and consumes the event.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return true;
            }
        });

        //设置弹窗
        dialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setTouchable(true);
        dialog.setFocusable(true);
        dialog.setOutsideTouchable(true);

        // Gives the popup a transparent background; on older Android versions a PopupWindow needs
        // a background before outside touches or the back key can dismiss it.
        ColorDrawable dw = new ColorDrawable(0);
        dialog.setBackgroundDrawable(dw);

        dialog.showAtLocation(getActivity().getWindow().getDecorView(),Gravity.CENTER, 0, 0);


    }

    /**
     * Shows a progress dialog, then does the server work on a worker thread and posts each outcome
     * back to the main thread. Every path ends by dismissing the dialog.
     */
    private void acceptInvitation(final EMMessage lastMessage) {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        String agreeing = getActivity().getResources().getString(R.string.Are_agree_with);
        getActivity().getResources().getString(R.string.Has_agreed_to);
        final String agreeFailed = getActivity().getResources().getString(R.string.Agree_with_failure);
        pd.setMessage(agreeing);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // Fetching the group is a network call, so it runs off the main thread; UI updates go back
        // through runOnUiThread. The activity is kept here: once the user has left the screen,
        // getActivity() is null.
        final Activity activity = getActivity();
        new Thread(new Runnable() {

            public void run() {
                try {
                    // An empty groupId is passed to the server lookup as it is.
                    final String groupId = lastMessage.getStringAttribute("groupId", "");
                    // a failure goes to the catch at the end, which shows it
                    final EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                    String applyId=lastMessage.getStringAttribute("applyId","");
                    // Invitation path. The server accept runs only when the group was found. A
                    // null group only closes the dialog, with no notice and no refresh.
                    if(applyId==null||applyId.equals("")){
                        // Accepting blocks on the network too, so it runs here, as
                        // acceptApplication below does; a failure goes to the catch at the end,
                        // and no join notice is sent.
                        if(group!=null){
                            EMClient.getInstance().groupManager().acceptInvitation(groupId, "");
                        }
                        activity.runOnUiThread(new Runnable() {

                            public void run() {
                                if(group==null){
                                    pd.dismiss();
                                }else{

                                    UserInfo userInfo=UserInfoUtils.getUserInfo(activity);
                                    // Falls back to "KAR User" when there is no stored user info
                                    // or its nickname is null.
                                    String name="KAR User";
                                    if(userInfo!=null)
                                        if(userInfo.getNickName()==null){
                                            name="KAR User";
                                        }else{
                                            name=userInfo.getNickName();
                                        }
                                    sendTextMessage(name+"加入了群组",group);

                                    pd.dismiss();
                                    ((YLHomeActivity)activity).refreshUIWithMessage();
                                }
                            }
                        });
                    }else{
                        // Application path: accepts the applicant's request, then sends a notice
                        // that carries the applicant's name from the message.
                        try {
                            String applyName=lastMessage.getStringAttribute("applyName","");
                            EMClient.getInstance().groupManager().acceptApplication(applyId, groupId);
                            // If the server returned no group, group is null and
                            // sendTextMessage throws. The outer catch then shows the failure
                            // toast.
                            sendTextMessage(applyName+"加入了群组",group);
                            activity.runOnUiThread(new Runnable() {

                                public void run() {
                                    pd.dismiss();
                                    ((YLHomeActivity)activity).refreshUIWithMessage();
                                }
                            });
                        } catch (HyphenateException e) {
                            activity.runOnUiThread(new Runnable() {

                                public void run() {
                                    pd.dismiss();
                                    Toast.makeText(activity, agreeFailed + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {

                        public void run() {
                            pd.dismiss();
                            Toast.makeText(activity, agreeFailed + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds a text message addressed to the group's id, tags it with an empty nickName and type
     * "cmd_ap", marks it as a group chat and sends it. It runs on the main thread for invitations
     * and on the worker thread for applications.
     */
    protected void sendTextMessage(String content,EMGroup mEMGroup) {
        EMMessage message = EMMessage.createTxtSendMessage(content, mEMGroup.getGroupId());
        message.setAttribute("nickName", "");
        message.setAttribute("type","cmd_ap");
        if(message!=null){
            message.setChatType(EMMessage.ChatType.GroupChat);
            EMClient.getInstance().chatManager().sendMessage(message);
        }
    }

    /**
     * Does nothing when the fragment has no activity. Otherwise it shows a progress dialog, and
     * the worker thread posts only the dismissal back to the main thread.
     */
    private void refuseInvitation(final String groupId){

        if(getActivity()!=null){
            final ProgressDialog pd = new ProgressDialog(getActivity());
            String refusing = getActivity().getResources().getString(R.string.Are_refuse_with);
            getActivity().getResources().getString(R.string.Has_refused_to);
            final String refuseFailed = getActivity().getResources().getString(R.string.Refuse_with_failure);
            pd.setMessage(refusing);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // kept for the worker thread, as in acceptInvitation
            final Activity activity = getActivity();
            new Thread(new Runnable() {

                public void run() {
                    try {
                        activity.runOnUiThread(new Runnable() {

                            public void run() {
                                pd.dismiss();
                            }
                        });
                    } catch (Exception e) {
                        // Shows refuseFailed followed by the exception message.
                        activity.runOnUiThread(new Runnable() {

                            public void run() {
                                pd.dismiss();
                                Toast.makeText(activity, refuseFailed + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            }).start();
        }
    }


}
