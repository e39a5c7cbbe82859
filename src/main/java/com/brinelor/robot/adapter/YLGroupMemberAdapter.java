/*
 * Builds the group settings page as a list with two rows: row 0 holds the member grid and a
 * QR-code entry, and row 1 holds the device grid. Each row takes its inner list from the outer
 * list and passes it to a YLGroupMemberInfoAdapter in mode 0 or mode 1. That adapter draws the
 * entries and then trailing add and remove tiles. The count in each heading leaves those tiles
 * out. Clicking the QR entry calls back into the hosting YLGroupDetailActivity.
 */
package com.brinelor.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLGroupMemberInfo;
import com.brinelor.robot.ui.chat.YLGroupDetailActivity;
import com.brinelor.robot.view.YLExpandGridView;

import java.util.List;

/**
 * 描述: 群组设置GridView
 *
 */
public class YLGroupMemberAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The outer index picks the row, 0 for members and 1 for devices. The inner adapter draws the
     * trailing positions of each inner list as action tiles, not as people.
     */
    private List<List<YLGroupMemberInfo>> mGroupMemberInfo;

    public YLGroupMemberAdapter(Context context, List<List<YLGroupMemberInfo>> mGroupMemberInfo) {
        this.mContext = context;
        this.mGroupMemberInfo = mGroupMemberInfo;
    }

    @Override
    public int getCount() {
        return mGroupMemberInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View groupMember = LayoutInflater.from(mContext).inflate(R.layout.yl_em_group_member_item, null);
        List<YLGroupMemberInfo> memberInfo = mGroupMemberInfo.get(position);
        TextView type = (TextView) groupMember.findViewById(R.id.type);
        RelativeLayout rl_qrcode = (RelativeLayout) groupMember.findViewById(R.id.rl_qrcode);
        // A position above 1 keeps the heading text from the layout and hides nothing here, but it
        // still takes the device branch below.
        if (position == 0) {
            type.setText(R.string.member_title);
            rl_qrcode.setVisibility(View.VISIBLE);
        } else if(position == 1){
            type.setText(R.string.device_title);
            rl_qrcode.setVisibility(View.GONE);
        }
        TextView num = (TextView) groupMember.findViewById(R.id.num);
        YLExpandGridView gv_member = (YLExpandGridView) groupMember.findViewById(R.id.gv_member);
        if(position == 0) {
            if (memberInfo.size() > 0) {
                // Leaves out the add tile that is drawn for the last entry, so 5 entries show
                // (4人).
                num.setText("(" + (memberInfo.size() - 1) + "人)");
            }else{
                num.setText("(" + 0 + "人)");
            }
            YLGroupMemberInfoAdapter m_adapter = new YLGroupMemberInfoAdapter(mContext, memberInfo, 0);
            gv_member.setAdapter(m_adapter);
        }else{
            // A device list ends with an add tile and a remove tile, so 5 entries show (3台). A
            // single entry is the add tile alone and shows 0. The clamp covers an empty list,
            // which would otherwise give -2.
            int count = memberInfo.size() - 1 - 1;
            if (memberInfo.size() == 1){
                count = 0;
            }
            if (count < 0){
                count = 0;
            }
            num.setText("(" + count + "台)");
            YLGroupMemberInfoAdapter d_adapter = new YLGroupMemberInfoAdapter(mContext, memberInfo, 1);
            gv_member.setAdapter(d_adapter);
        }

        // The context must be a YLGroupDetailActivity, or the cast throws when the entry is
        // clicked. The listener is set on every row, but the entry is visible only in row 0.
        rl_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((YLGroupDetailActivity)mContext).showQRDialog();
            }
        });

        return groupMember;
    }

}
