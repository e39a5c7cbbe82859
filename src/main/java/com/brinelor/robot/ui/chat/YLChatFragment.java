/*
 * Shows one conversation from the Hyphenate chat client: a message list above an input bar, all
 * built in code, with sending and live refresh. The conversation id and chat type come from the
 * fragment arguments and are read again each time they are used. Every change goes through
 * refreshMessages, which reloads the whole conversation into mMessages and redraws MessageAdapter.
 * It runs on resume, after a send, and from the message listener through the main-thread handler.
 * The listener is added in onResume and removed in onPause, so the list follows incoming messages
 * live only while the screen is in front.
 */
package com.brinelor.robot.ui.chat;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLUserInfo;
import com.brinelor.robot.util.YLUserInfoUtils;
import com.brinelor.robot.util.YLUtils;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面：会话中的消息、输入框和发送按钮，新消息到达时显示出来
 */
public class YLChatFragment extends Fragment {
    /**
     * The "chatType" argument: 2 group, 3 chat room, anything else a single chat.
     */
    private static final int CHATTYPE_GROUP = 2;
    private static final int CHATTYPE_CHATROOM = 3;

    /**
     * Bound to the main looper so that listener callbacks can hand their work to the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by refreshMessages and the adapter. It is cleared and refilled on each refresh, and
     * it is touched only from the main thread.
     */
    private final List<EMMessage> mMessages = new ArrayList<>();

    private ListView mListView;
    private EditText mEditMessage;
    private MessageAdapter mAdapter;

    /**
     * The framework recreates fragments through the public no-argument constructor, so all inputs
     * travel in the arguments Bundle.
     */
    public YLChatFragment() {
    }

    /**
     * The id of the conversation: the group id for a group chat.
     */
    public String getChatUsername() {
        // Returns null with no arguments. Because it is read on every call, a send and a refresh
        // always use the current "userId".
        Bundle args = getArguments();
        return args == null ? null : args.getString("userId");
    }

    private int getChatType() {
        Bundle args = getArguments();
        // A missing argument gives 0, which sendTextMessage treats as a single chat.
        return args == null ? 0 : args.getInt("chatType", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // The 8 dp padding is converted once and reused for the input bar's padding.
        int padding = YLUtils.dip2px(activity, 8);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(getResources().getColor(R.color.color_white));

        mListView = new ListView(activity);
        mListView.setDivider(null);
        // These two settings keep the newest message at the bottom and scroll to it whenever the
        // data changes.
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mListView.setStackFromBottom(true);
        mAdapter = new MessageAdapter();
        mListView.setAdapter(mAdapter);
        // A height of 0 with weight 1 lets the list take all the space the divider and input bar
        // leave.
        root.addView(mListView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        View line = new View(activity);
        line.setBackgroundColor(getResources().getColor(R.color.color_home_line));
        // A 1-pixel rule that separates the list from the input bar.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout inputBar = new LinearLayout(activity);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);
        inputBar.setPadding(padding, padding, padding, padding);

        mEditMessage = new EditText(activity);
        mEditMessage.setHint("请输入消息");
        mEditMessage.setMaxLines(4);
        // Weight 1 gives the text field all the width the send button does not use.
        inputBar.addView(mEditMessage, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        Button btnSend = new Button(activity);
        btnSend.setText("发送");
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is passed as typed; sendTextMessage decides whether it is blank.
                sendTextMessage(mEditMessage.getText().toString());
            }
        });
        inputBar.addView(btnSend, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(inputBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the group detail after leaving or deleting the group: the chat closes with it.
        if (getChatType() == CHATTYPE_GROUP
                && EMClient.getInstance().groupManager().getGroup(getChatUsername()) == null) {
            // This returns before the listener is registered, so a closed group chat never starts
            // listening.
            onBackPressed();
            return;
        }
        // Messages that came while the screen was away are picked up here; new ones come through
        // the listener while it shows.
        EMClient.getInstance().chatManager().addMessageListener(mMessageListener);
        // Reloads after registering, so a message that arrives in between is still shown.
        refreshMessages();
    }

    @Override
    public void onPause() {
        // Pairs with the add in onResume, so resuming several times never stacks duplicate
        // listeners.
        EMClient.getInstance().chatManager().removeMessageListener(mMessageListener);
        super.onPause();
    }

    /**
     * Finishes the chat screen.
     */
    public void onBackPressed() {
        Activity activity = getActivity();
        // getActivity is null once the fragment is detached, and then nothing happens.
        if (activity != null) {
            activity.finish();
        }
    }

    private void sendTextMessage(String content) {
        // Whitespace-only input is dropped, but text that passes is sent untrimmed.
        if (TextUtils.isEmpty(content.trim())) {
            return;
        }
        // The message is addressed to the conversation id; a null result means nothing is sent and
        // the input is kept.
        EMMessage message = EMMessage.createTxtSendMessage(content, getChatUsername());
        if (message == null) {
            return;
        }
        // The sender's name goes with the message, like the group notices the app sends.
        YLUserInfo userInfo = YLUserInfoUtils.getUserInfo(getActivity());
        // An empty nickname makes receivers fall back to the sender id, as in getView.
        String nickName = userInfo != null && userInfo.getNickName() != null ? userInfo.getNickName() : "";
        message.setAttribute("nickName", nickName);
        // Maps chatType: 2 is a group, 3 is a chat room, and any other value, including the
        // default 0, is a one-to-one chat.
        if (getChatType() == CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (getChatType() == CHATTYPE_CHATROOM) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        } else {
            message.setChatType(EMMessage.ChatType.Chat);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        // The field is cleared only after sendMessage was called, and the refresh shows the new
        // message at once.
        mEditMessage.setText("");
        refreshMessages();
    }

    /**
     * Reads the conversation's messages again and shows them, newest at the bottom.
     */
    private void refreshMessages() {
        // Rebuilds the full list on every call instead of appending, so the order always matches
        // the conversation.
        mMessages.clear();
        // A conversation with no messages yet may come back null, which leaves the list empty.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(getChatUsername());
        if (conversation != null) {
            mMessages.addAll(conversation.getAllMessages());
            // Whatever the screen has loaded counts as read.
            conversation.markAllMessagesAsRead();
        }
        // A message can arrive before onCreateView has made the adapter and list, so the redraw is
        // skipped then.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            // Jumps to the last row, which is the newest message.
            mListView.setSelection(mAdapter.getCount() - 1);
        }
    }

    /**
     * An instance field, so the same object is both added and removed.
     */
    private EMMessageListener mMessageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            // The chat service may call from its own thread; the list is touched on the main one.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The posted work can run after the fragment was removed; isAdded stops it
                    // from touching a detached view.
                    if (isAdded()) {
                        refreshMessages();
                    }
                }
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {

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

    private static String messageText(EMMessage message) {
        // Messages that are not text, such as images, show an empty body.
        if (message.getBody() instanceof EMTextMessageBody) {
            return ((EMTextMessageBody) message.getBody()).getMessage();
        }
        return "";
    }

    /**
     * Group notices (type "cmd_cg" created / left, "cmd_ap" joined) show as a grey line in the
     * middle; the user's own messages on the right, everyone else's on the left with their name.
     */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, since rows are rebuilt from a list that is replaced on
            // each refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call builds a new row for the message at this position.
            Activity activity = getActivity();
            EMMessage message = mMessages.get(position);
            int padding = YLUtils.dip2px(activity, 8);

            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(padding, padding / 2, padding, padding / 2);

            // Plain chat messages have no "type" attribute, so the default "" sends them past the
            // notice branch.
            String type = message.getStringAttribute("type", "");
            // Notice rows return early, with no name, time or bubble.
            if ("cmd_cg".equals(type) || "cmd_ap".equals(type)) {
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                TextView notice = new TextView(activity);
                notice.setTextSize(12);
                notice.setTextColor(getResources().getColor(R.color.color_text_gray));
                notice.setText(messageText(message));
                row.addView(notice);
                return row;
            }

            // A message counts as the user's own only when its sender equals the logged-in user; a
            // null sender counts as someone else.
            boolean mine = message.getFrom() != null
                    && message.getFrom().equals(EMClient.getInstance().getCurrentUser());
            row.setGravity(mine ? Gravity.END : Gravity.START);

            // Falls back to the sender id when the message carries no nickname, or an empty one.
            String name = message.getStringAttribute("nickName", "");
            if (TextUtils.isEmpty(name)) {
                name = message.getFrom();
            }
            TextView head = new TextView(activity);
            head.setTextSize(12);
            head.setTextColor(getResources().getColor(R.color.color_text_gray));
            // Own messages show only the time, while others show the name and time separated by
            // two spaces.
            head.setText(mine ? YLUtils.hourTominuteStr(message.getMsgTime())
                    : name + "  " + YLUtils.hourTominuteStr(message.getMsgTime()));
            row.addView(head);

            TextView content = new TextView(activity);
            content.setTextSize(16);
            content.setPadding(padding * 3 / 2, padding, padding * 3 / 2, padding);
            // A bubble is at most three quarters of the list width; for example, a 1080 px list
            // gives 810 px. Before the list is measured its width is 0, and 260 dp is used
            // instead.
            content.setMaxWidth(parent.getWidth() > 0 ? parent.getWidth() * 3 / 4 : YLUtils.dip2px(activity, 260));
            GradientDrawable bubble = new GradientDrawable();
            // The corner radius equals the 8 dp padding.
            bubble.setCornerRadius(padding);
            if (mine) {
                bubble.setColor(getResources().getColor(R.color.color_main_blue));
                content.setTextColor(getResources().getColor(R.color.color_white));
            } else {
                bubble.setColor(getResources().getColor(R.color.color_home_line));
                content.setTextColor(getResources().getColor(R.color.color_black));
            }
            content.setBackground(bubble);
            content.setText(messageText(message));
            row.addView(content);
            return row;
        }
    }
}
