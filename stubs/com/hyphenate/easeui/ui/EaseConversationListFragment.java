/*
 * Stand-in for the chat service's UI kit: the conversation list screen (an android.app.Fragment),
 * views built in code: a title bar, a row shown while the chat connection is down, then the logged-in
 * account's conversations (latest first) followed by its joined groups that have no conversation yet.
 * Subclasses fill in initView / setUpView and may set unRead, the count of unread notices shown on
 * the one-to-one rows.
 */
package com.hyphenate.easeui.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseConversationList;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class EaseConversationListFragment extends Fragment {

    protected EaseTitleBar titleBar;
    /** Shown while the chat connection is down; subclasses add their own row to it. */
    protected ViewGroup errorItemContainer;
    protected EaseConversationList conversationListView;
    protected List<EMConversation> conversationList = new ArrayList<>();
    protected List<EMGroup> grouplist = new ArrayList<>();
    protected int unRead;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onConnected() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onConnectionConnected();
                }
            });
        }

        @Override
        public void onDisconnected(int error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (errorItemContainer != null) {
                        onConnectionDisconnected();
                    }
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        titleBar = new EaseTitleBar(context);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout errorRow = new LinearLayout(context);
        errorRow.setOrientation(LinearLayout.VERTICAL);
        errorRow.setVisibility(View.GONE);
        errorItemContainer = errorRow;
        root.addView(errorRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // the list sits in a LinearLayout of its own
        LinearLayout listHolder = new LinearLayout(context);
        conversationListView = new EaseConversationList(context);
        listHolder.addView(conversationListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(listHolder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setUpView();
    }

    /**
     * The views exist once onCreateView has run; subclasses add to them here.
     */
    protected void initView() {
    }

    /**
     * Fills the list and follows the connection. Leaves the list's item click listener alone.
     */
    protected void setUpView() {
        loadLists();
        conversationListView.init(conversationList, grouplist);
        conversationListView.refresh(unRead);
        EMClient.getInstance().addConnectionListener(connectionListener);
        if (EMClient.getInstance().isConnected()) {
            onConnectionConnected();
        } else {
            onConnectionDisconnected();
        }
    }

    protected void onConnectionConnected() {
        errorItemContainer.setVisibility(View.GONE);
    }

    protected void onConnectionDisconnected() {
        errorItemContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the conversations and groups; may be called from any thread.
     */
    public void refresh() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
            return;
        }
        if (conversationListView == null) {
            return;
        }
        loadLists();
        conversationListView.refresh(unRead);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        EMClient.getInstance().removeConnectionListener(connectionListener);
        super.onDestroy();
    }

    private void loadLists() {
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        List<EMConversation> sorted = new ArrayList<>(conversations.values());
        Collections.sort(sorted, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                return Long.compare(lastTime(b), lastTime(a));
            }
        });
        conversationList.clear();
        conversationList.addAll(sorted);

        grouplist.clear();
        for (EMGroup group : EMClient.getInstance().groupManager().getAllGroups()) {
            if (!conversations.containsKey(group.getGroupId())) {
                grouplist.add(group);
            }
        }
    }

    private static long lastTime(EMConversation conversation) {
        EMMessage last = conversation.getLastMessage();
        return last == null ? 0 : last.getMsgTime();
    }
}
