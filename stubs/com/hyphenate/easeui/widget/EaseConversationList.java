/*
 * Stand-in for the chat service's UI kit: the list of conversations followed by the joined groups
 * that have no conversation yet, rows built in code: name, last message, and a count (unread
 * messages on group rows, the unread notices given to refresh() on one-to-one rows).
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * Builds each row in code with only a name, the last message's text and a red count that hides at
 * zero. The chat UI kit's own list has rows that also show the contact's avatar and the time of
 * the last message, and those are missing here.
 */
public class EaseConversationList extends ListView {

    private List<EMConversation> conversations;
    private List<EMGroup> groups;
    private int unreadNotices;
    private final RowAdapter adapter = new RowAdapter();

    public EaseConversationList(Context context) {
        super(context);
    }

    /**
     * The rows follow these lists (conversations first); refresh() after changing them.
     */
    public void init(List<EMConversation> conversations, List<EMGroup> groups) {
        this.conversations = conversations;
        this.groups = groups;
        setAdapter(adapter);
    }

    /**
     * @param unreadNotices the count shown on the one-to-one rows (the notices inbox)
     */
    public void refresh(int unreadNotices) {
        this.unreadNotices = unreadNotices;
        adapter.notifyDataSetChanged();
    }

    /**
     * @return the conversation of this row, or null for a group row
     */
    public EMConversation getItem(int position) {
        if (conversations != null && position >= 0 && position < conversations.size()) {
            return conversations.get(position);
        }
        return null;
    }

    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = conversations == null ? 0 : conversations.size();
            return count + (groups == null ? 0 : groups.size());
        }

        @Override
        public Object getItem(int position) {
            int size = conversations == null ? 0 : conversations.size();
            return position < size ? conversations.get(position) : groups.get(position - size);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(parent.getContext());
            Object item = getItem(position);
            if (item instanceof EMConversation) {
                EMConversation conversation = (EMConversation) item;
                String name = conversation.getUserName();
                if (conversation.isGroup()) {
                    EMGroup group = EMClient.getInstance().groupManager().getGroup(name);
                    if (group != null && !TextUtils.isEmpty(group.getGroupName())) {
                        name = group.getGroupName();
                    }
                }
                EMMessage last = conversation.getLastMessage();
                int badge = conversation.isGroup() ? conversation.getUnreadMsgCount() : unreadNotices;
                row.bind(name, last == null ? "" : last.getBody().getMessage(), badge);
            } else {
                EMGroup group = (EMGroup) item;
                row.bind(group.getGroupName(), "", 0);
            }
            return row;
        }
    }

    private static class Row extends LinearLayout {
        final TextView name;
        final TextView message;
        final TextView badge;

        Row(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            int pad = dp(context, 12);
            setPadding(pad, pad, pad, pad);

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setTextColor(Color.BLACK);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            name.setSingleLine(true);
            message = new TextView(context);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            message.setTextColor(Color.GRAY);
            message.setSingleLine(true);
            message.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(name);
            texts.addView(message);
            addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            badge = new TextView(context);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(Color.RED);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth(dp(context, 20));
            addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        void bind(String nameText, String messageText, int count) {
            name.setText(nameText);
            message.setText(messageText);
            message.setVisibility(TextUtils.isEmpty(messageText) ? GONE : VISIBLE);
            badge.setText(String.valueOf(count));
            badge.setVisibility(count > 0 ? VISIBLE : GONE);
        }

        private static int dp(Context context, int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
