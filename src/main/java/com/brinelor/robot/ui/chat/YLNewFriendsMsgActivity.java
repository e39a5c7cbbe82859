/*
 * Shows the stored invitation messages in a list inside the base screen's body container, with a
 * back button that closes the screen. onCreate inflates its own layout into rl_body, reads the
 * message list and unread count from the DAO, hands both to the adapter, and calls
 * updateUnreadMessageCount before attaching the adapter to the list.
 */
package com.brinelor.robot.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brinelor.robot.R;
import com.brinelor.robot.adapter.YLNewFriendsMsgAdapter;
import com.brinelor.robot.dao.chat.YLInviteMessgeDao;
import com.brinelor.robot.model.YLInviteMessage;
import com.brinelor.robot.ui.YLBaseActivity;

import java.util.List;

public class YLNewFriendsMsgActivity extends YLBaseActivity implements View.OnClickListener{

    /**
     * Unread count taken from the DAO in onCreate before updateUnreadMessageCount runs, so the
     * adapter gets the count from before that update.
     */
    private int mUnRead=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.yl_em_activity_new_friends_msg, null);
        RelativeLayout rl_body = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl_body.addView(view, params);

        setTitle(getString(R.string.group_manage_title));
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);

        findViewById(R.id.btn_back).setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.list);
        // set adapter
        YLInviteMessgeDao dao = new YLInviteMessgeDao(this);
        List<YLInviteMessage> msgs = dao.getMessagesList();
        // The count must be read here, ahead of the update on the next DAO call, or the adapter
        // would not see the unread messages.
        mUnRead = dao.getUnreadMessagesCount();

        YLNewFriendsMsgAdapter adapter = new YLNewFriendsMsgAdapter(this, 1, msgs,mUnRead);
        dao.updateUnreadMessageCount();
        listView.setAdapter(adapter);
    }

    @Override
    protected void receivedMsg(String action) {

    }

    /**
     * Closes the screen without the leftToRight transition that onClick applies.
     */
    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                leftToRight();
                break;
        }
    }
}
