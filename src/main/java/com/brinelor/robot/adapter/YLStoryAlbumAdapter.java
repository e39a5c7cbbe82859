/*
 * Binds each YLTagContentDB in mList to an inflated album row and shows its display name, or its
 * plain name when the display name is null or empty. Rows at mSelectedIndex get the selected
 * colours. setSelectedIndex moves the highlight and makes the list rebind its rows, so at most one
 * row looks selected at a time.
 */
package com.brinelor.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.dao.YLTagContentDB;

import java.util.List;

/**
 * Left-hand album list of the album collection screen; the row at mSelectedIndex is highlighted.
 */
public class YLStoryAlbumAdapter extends BaseAdapter {

    private Context mContext;

    public List<YLTagContentDB> mList = null;
    /**
     * The screen loads the first album's content by itself, so the first row starts selected.
     */
    private int mSelectedIndex = 0;

    public YLStoryAlbumAdapter(Context mContext, List<YLTagContentDB> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    /**
     * mList is read with no null check, so the list given to the constructor must not be null.
     */
    public int getCount() {
        return this.mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        final YLTagContentDB mContent = mList.get(position);
        ViewHolder viewHolder = null;
        // A new row looks up its name view once and keeps it in a holder on the row's tag. A
        // recycled row reads the holder back, so findViewById runs once per row view.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.yl_story_album_item, parent, false);
            viewHolder.tvName_yl = (TextView) view.findViewById(R.id.tv_album_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A null or empty display name falls back to getName().
        if (mContent.getDisplayName() != null && !mContent.getDisplayName().equals("")) {
            viewHolder.tvName_yl.setText(mContent.getDisplayName());
        } else {
            viewHolder.tvName_yl.setText(mContent.getName());
        }
        // Recycled rows keep their old look, so both states are set on every bind.
        if (position == mSelectedIndex) {
            viewHolder.tvName_yl.setTextColor(mContext.getResources().getColor(R.color.color_yellow));
            view.setBackgroundColor(0xFFFFFFFF);
            viewHolder.tvName_yl.setSelected(true);
        } else {
            viewHolder.tvName_yl.setTextColor(mContext.getResources().getColor(R.color.color_black));
            view.setBackgroundColor(0xFFF5F5F5);
            viewHolder.tvName_yl.setSelected(false);
        }
        return view;
    }

    /**
     * The index is stored as given; one outside 0 to getCount() - 1 leaves no row highlighted.
     * notifyDataSetChanged makes the visible rows go through getView again, so the old row and the
     * new row both repaint.
     */
    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        notifyDataSetChanged();
    }

    final static class ViewHolder {
        TextView tvName_yl;
    }
}
