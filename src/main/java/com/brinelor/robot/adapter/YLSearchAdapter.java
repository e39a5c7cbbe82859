/*
 * Shows a list of YLAudioContent items as rows, reusing row views through a ViewHolder kept in
 * each view's tag. Each row shows the item's title, a more button that opens a bottom popup for
 * that item, and a bottom line on the last row only. setSelectedIndex stores one highlighted
 * position and calls notifyDataSetChanged, so getView redraws every row. The selected row gets a
 * yellow title and a play icon, and every other row gets a black title.
 */
package com.brinelor.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLAudioContent;
import com.brinelor.robot.view.YLPopupWindowMusicFromBottom;

import java.util.List;

public class YLSearchAdapter extends BaseAdapter {

    private Context mContext;

    private List<YLAudioContent> mList = null;

    /**
     * -1 matches no row, because positions start at 0, so no row is highlighted until
     * setSelectedIndex is called.
     */
    private int selectedIndex = -1;

    public YLSearchAdapter(Context context, List<YLAudioContent> mList) {
        this.mContext = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // The list is stored exactly as passed to the constructor, so it must not be null.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mHolder;
        final YLAudioContent mContent = mList.get(position);
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.yl_fragment_history_story_item, null);
            mHolder.tvTitle_yl = (TextView) convertView.findViewById(R.id.title);
            mHolder.tvLetter_yl = (TextView) convertView.findViewById(R.id.catalog);
            mHolder.tvLin_yl = (TextView) convertView.findViewById(R.id.tvLin);
            mHolder.tv_bottom_line_yl = (TextView) convertView.findViewById(R.id.tv_bottom_line);
            mHolder.imPlayIcon_yl = (ImageView) convertView.findViewById(R.id.imPlayIcon);
            mHolder.iv_more_yl = (ImageView) convertView.findViewById(R.id.iv_more);
            // The holder is kept in the tag so a reused row can skip the findViewById lookups.
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        mHolder.iv_more_yl.setVisibility(View.GONE);
        // The catalog letter is hidden and the divider is shown for every row, and this is reset
        // on each bind because a reused view may carry other states.
        mHolder.tvLetter_yl.setVisibility(View.GONE);
        mHolder.tvLin_yl.setVisibility(View.VISIBLE);
        mHolder.iv_more_yl.setVisibility(View.VISIBLE);
        // A new listener is set on each bind so that a reused view's button points at the content
        // for this position and not at the row it showed before.
        mHolder.iv_more_yl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The second argument is the anonymous click listener itself, not the adapter.
                YLPopupWindowMusicFromBottom mYLMorePopupWindow = new YLPopupWindowMusicFromBottom(mContext, this, mContent);
                mYLMorePopupWindow.setFocusable(false);
                mYLMorePopupWindow.showPopupView(v);
            }
        });
        // With 5 items only position 4 shows the bottom line; the else branch is needed because a
        // reused view may still be VISIBLE.
        if (position == mList.size() - 1) {
            mHolder.tv_bottom_line_yl.setVisibility(View.VISIBLE);
        } else {
            mHolder.tv_bottom_line_yl.setVisibility(View.GONE);
        }
        mHolder.tvTitle_yl.setText(mList.get(position).getN());
        // Both branches set color, icon visibility and selected state, so a reused row never keeps
        // the highlight of the row it showed before.
        if (position == selectedIndex) {
            mHolder.tvTitle_yl.setTextColor(mContext.getResources().getColor(R.color.color_yellow));
            mHolder.imPlayIcon_yl.setVisibility(View.VISIBLE);
            mHolder.imPlayIcon_yl.setImageResource(R.drawable.yl_icon_play);
            mHolder.tvTitle_yl.setSelected(true);
        } else {
            mHolder.tvTitle_yl.setTextColor(mContext.getResources().getColor(R.color.color_black));
            mHolder.imPlayIcon_yl.setVisibility(View.GONE);
            mHolder.tvTitle_yl.setSelected(false);
        }

        return convertView;
    }

    static final class ViewHolder {

        // 标题
        TextView tvTitle_yl;
        // 显示字母
        TextView tvLetter_yl;
        // 分隔线
        TextView tvLin_yl;
        // 播放图标
        ImageView imPlayIcon_yl;
        ImageView iv_more_yl;
        TextView tv_bottom_line_yl;
    }

    /**
     * The index is stored and then the list is asked to redraw, which is what moves the highlight;
     * an index outside 0..size-1, such as -1, clears it.
     */
    public void setSelectedIndex(int index) {

        selectedIndex = index;
        notifyDataSetChanged();
    }
}
