/*
 * Lists playback history items by name. The item at mSelectedIndex is shown in yellow with a play
 * icon, and each row has a more button that opens a bottom music popup for that item. Rows are
 * recycled through a ViewHolder stored in the view tag. The SectionIndexer methods report no
 * sections. Callers swap data with updateListView and move the highlight with setSelectedIndex,
 * and both redraw through notifyDataSetChanged.
 */
package com.brinelor.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLAudioContent;
import com.brinelor.robot.model.YLPlayerList;
import com.brinelor.robot.view.YLPopupWindowMusicFromBottom;

import java.util.List;

public class YLHistoryStoryAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Replaced by reference in updateListView and read directly on every bind, so it must not be
     * null.
     */
    public List<YLPlayerList.PlayingItemVO> mList = null;
    private Context mContext;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedIndex is called.
     */
    private int mSelectedIndex = -1;

    public YLHistoryStoryAdapter(Context mContext, List<YLPlayerList.PlayingItemVO> list) {
        this.mContext = mContext;
        this.mList = list;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void updateListView(List<YLPlayerList.PlayingItemVO> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        final  YLPlayerList.PlayingItemVO mContent = mList.get(position);
        // A null view means a new row. Otherwise the holder saved earlier by setTag gives back its
        // child views without more lookups.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.yl_fragment_history_story_item, null);
            viewHolder.tvTitle_yl = (TextView) view.findViewById(R.id.title);
            viewHolder.tvLetter_yl = (TextView) view.findViewById(R.id.catalog);
            viewHolder.tvLin_yl = (TextView) view.findViewById(R.id.tvLin);
            viewHolder.tv_bottom_line_yl = (TextView) view.findViewById(R.id.tv_bottom_line);
            viewHolder.imPlayIcon_yl = (ImageView) view.findViewById(R.id.imPlayIcon);
            viewHolder.iv_more_yl = (ImageView) view.findViewById(R.id.iv_more);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Every visibility is set again on each bind because a recycled row may keep changes from
        // an earlier bind. The catalog letter and the divider are always hidden here.
        viewHolder.tvLetter_yl.setVisibility(View.GONE);
        viewHolder.tvLin_yl.setVisibility(View.GONE);
        viewHolder.iv_more_yl.setVisibility(View.VISIBLE);
        viewHolder.tv_bottom_line_yl.setVisibility(View.VISIBLE);
        viewHolder.tvTitle_yl.setText(this.mList.get(position).getName());
        // Set again on each bind, so the button of a recycled row refers to the item now at this
        // position, which is held in mContent.
        viewHolder.iv_more_yl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup gets a YLAudioContent built from the item's name, id and artist. The
                // second argument is this listener itself.
                YLAudioContent audioContent = new YLAudioContent();
                audioContent.setN(mContent.getName());
                audioContent.setFid(mContent.getId());
                audioContent.setArtist(mContent.getArtist());
                YLPopupWindowMusicFromBottom popupView = new YLPopupWindowMusicFromBottom(mContext, this, audioContent);
                popupView.setFocusable(false);
                popupView.showPopupView(view);
            }
        });

        // Both branches reset colour, icon and selected state, so only one row stays highlighted
        // after rows are reused.
        if (position == mSelectedIndex) {
            viewHolder.tvTitle_yl.setTextColor(mContext.getResources().getColor(R.color.color_yellow));
            viewHolder.imPlayIcon_yl.setVisibility(View.VISIBLE);
            viewHolder.imPlayIcon_yl.setImageResource(R.drawable.yl_icon_play);
            viewHolder.tvTitle_yl.setSelected(true);
        } else {
            viewHolder.tvTitle_yl.setTextColor(mContext.getResources().getColor(R.color.color_black));
            viewHolder.imPlayIcon_yl.setVisibility(View.GONE);
            viewHolder.tvTitle_yl.setSelected(false);
        }

        return view;

    }

    /**
     * Redraws the list, which clears the old highlighted row and marks the new one. Pass -1 to
     * clear the highlight.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.mSelectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    static final class ViewHolder {
        ImageView imPlayIcon_yl;
        TextView tvTitle_yl;
        TextView tvLetter_yl;
        TextView tvLin_yl;
        TextView tv_bottom_line_yl;
        ImageView iv_more_yl;
    }

    /**
     * These section methods return -1 and null, so the adapter offers no section index.
     */
    @Override
    public int getSectionForPosition(int position) {
        return -1;
    }

    @Override
    public int getPositionForSection(int section) {
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
