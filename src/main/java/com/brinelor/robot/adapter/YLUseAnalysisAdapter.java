/*
 * Binds each usage report record to a row showing its date, a read or unread label, and a dot that
 * is visible only while the report is unread. While drawing, getView also keeps the set of report
 * ids it has shown as unread. When one of those ids is later bound as read, it calls back into the
 * owning YLUseAnalysisMsgActivity through addReadMsg. The activity is both the inflation context
 * and that callback target, so the adapter must be built with the screen that owns the list.
 */
package com.brinelor.robot.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLUseAnalysisModel;
import com.brinelor.robot.ui.YLUseAnalysisMsgActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the usage report list: the report date and whether it has been read ("1" is read).
 */
public class YLUseAnalysisAdapter extends BaseAdapter {

    private YLUseAnalysisMsgActivity mActivity;
    private List<YLUseAnalysisModel.Records> mList;
    /**
     * Ids of the reports shown as unread so far. When one of them is next shown as read, the
     * screen opened it, and its id goes to the screen's read list sent on pause.
     */
    private Set<String> mShownUnread = new HashSet<>();

    public YLUseAnalysisAdapter(YLUseAnalysisMsgActivity activity, List<YLUseAnalysisModel.Records> list) {
        this.mActivity = activity;
        this.mList = list;
    }

    public int getCount() {
        // A null list gives an empty list view here, but getItem and getView still index into the
        // list, so they need a non-null one.
        return mList == null ? 0 : mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mActivity).inflate(R.layout.yl_use_analysis_item, parent, false);
            viewHolder.tvDate_yl = (TextView) view.findViewById(R.id.tv_use_analysis_date);
            viewHolder.tvStatus_yl = (TextView) view.findViewById(R.id.tv_use_analysis_status);
            viewHolder.viewDot_yl = view.findViewById(R.id.view_use_analysis_dot);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        YLUseAnalysisModel.Records record = mList.get(position);
        viewHolder.tvDate_yl.setText(record.getNotificationDate());
        // Only the exact string "1" counts as read. Null, "0" or any other value is shown as
        // unread.
        boolean read = "1".equals(record.getRead());
        String id = record.getId();
        if (read) {
            viewHolder.tvStatus_yl.setText(R.string.had_read);
            viewHolder.viewDot_yl.setVisibility(View.INVISIBLE);
            // remove returns true only when the id was present, so each unread-to-read change is
            // reported once. Example: id "a7" is bound unread and added; later it is bound read,
            // removed, and addReadMsg("a7") runs; further read binds find nothing to remove. A
            // report that was read from its first bind is never reported, and a null id is neither
            // tracked nor reported.
            if (id != null && mShownUnread.remove(id)) {
                mActivity.addReadMsg(id);
            }
        } else {
            viewHolder.tvStatus_yl.setText(R.string.unread);
            viewHolder.viewDot_yl.setVisibility(View.VISIBLE);
            if (id != null) {
                mShownUnread.add(id);
            }
        }
        return view;
    }

    final static class ViewHolder {
        TextView tvDate_yl;
        TextView tvStatus_yl;
        View viewDot_yl;
    }
}
