/*
 * Shows story rows from one of two sources. If the audio list is not null it is used; otherwise
 * the YLTagContentDB list is used, and getCount, getItem and getItemFid all make the same choice.
 * For database rows, getView builds a new YLAudioContent on each call, so the more-button popup
 * always receives the same type. Each row shows a title, a play count shortened by getPlayCount,
 * and the same yellow-title and play-icon highlight for the position set through setSelectedIndex.
 * The SectionIndexer methods return -1 or null, so no sections are offered. If both lists are
 * null, every method that reads them throws.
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
import com.brinelor.robot.dao.YLTagContentDB;
import com.brinelor.robot.model.YLAudioContent;
import com.brinelor.robot.view.YLPopupWindowMusicFromBottom;

import java.util.List;

public class YLStoryContentListAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;

    private List<YLAudioContent> mList = null;
    /**
     * Public and read only when mList is null.
     */
    public List<YLTagContentDB> mTagContentDB = null;

    private int mSelectedIndex = -1;

    public YLStoryContentListAdapter(Context context, List<YLAudioContent> list, List<YLTagContentDB> tagContentDB) {
        this.mContext = context;
        this.mList = list;
        this.mTagContentDB = tagContentDB;
    }

    @Override
    public int getCount() {
        // A null mList selects the database list; an empty but non-null mList still wins and gives
        // a count of 0.
        return mList != null ? mList.size() : mTagContentDB.size();
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : mTagContentDB.get(position);
    }

    /**
     * Returns the audio item's fid in list mode and the album id in database mode, so callers get
     * one id kind per position whichever source is active.
     */
    public long getItemFid(int position) {
        return mList != null ? mList.get(position).getFid() : mTagContentDB.get(position).getAlbumId();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mHolder;
        final YLAudioContent mContent;
        // A new row stores its holder in the tag; a reused row takes the holder back out.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.yl_activity_story_content_item, null);
            mHolder.tvTitle_yl = (TextView) convertView.findViewById(R.id.title);
            mHolder.tvLetter_yl = (TextView) convertView.findViewById(R.id.catalog);
            mHolder.tvLin_yl = (TextView) convertView.findViewById(R.id.tvLin);
            mHolder.tv_bottom_line_yl = (TextView) convertView.findViewById(R.id.tv_bottom_line);
            mHolder.imPlayIcon_yl = (ImageView) convertView.findViewById(R.id.imPlayIcon);
            mHolder.iv_more_yl = (ImageView) convertView.findViewById(R.id.iv_more);
            mHolder.tv_num_yl = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        if (mList != null) {
            mContent = mList.get(position);
            // The count is reformatted on every bind, for example 1234 is shown as "1.2k".
            mHolder.tv_num_yl.setText(getPlayCount(mContent.getC()));
            mHolder.tvLetter_yl.setVisibility(View.GONE);
            mHolder.tvLin_yl.setVisibility(View.GONE);
            mHolder.iv_more_yl.setVisibility(View.VISIBLE);
            // A new listener on each bind captures this position's mContent, so a reused row never
            // opens the popup for an old item.
            mHolder.iv_more_yl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    YLPopupWindowMusicFromBottom mYLMorePopupWindow = new YLPopupWindowMusicFromBottom(mContext, this, mContent);
                    mYLMorePopupWindow.setFocusable(false);
                    mYLMorePopupWindow.showPopupView(v);
                }
            });
            if (position == mList.size() - 1) {
                mHolder.tv_bottom_line_yl.setVisibility(View.VISIBLE);
            } else {
                mHolder.tv_bottom_line_yl.setVisibility(View.VISIBLE);
            }
            mHolder.tvTitle_yl.setText(mContent.getN());
        } else {
            final YLTagContentDB tagContent = mTagContentDB.get(position);
            // The conversion maps counter to c, name to n and album id to fid, with an empty
            // artist and ds 0, so the popup can use a database row like an audio item.
            mContent = new YLAudioContent();
            mContent.setC(tagContent.getCounter());
            mContent.setN(tagContent.getName());
            mContent.setFid(tagContent.getAlbumId());
            mContent.setArtist("");
            mContent.setDs(0);
            mHolder.tv_num_yl.setText(getPlayCount(mContent.getC()));
            mHolder.tvLetter_yl.setVisibility(View.GONE);
            mHolder.tvLin_yl.setVisibility(View.GONE);
            mHolder.iv_more_yl.setVisibility(View.VISIBLE);
            mHolder.iv_more_yl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    YLPopupWindowMusicFromBottom mYLMorePopupWindow = new YLPopupWindowMusicFromBottom(mContext, this, mContent);
                    mYLMorePopupWindow.setFocusable(false);
                    mYLMorePopupWindow.showPopupView(v);
                }
            });
            if (position == mTagContentDB.size() - 1) {
                mHolder.tv_bottom_line_yl.setVisibility(View.VISIBLE);
            } else {
                mHolder.tv_bottom_line_yl.setVisibility(View.VISIBLE);
            }
            mHolder.tvTitle_yl.setText(mContent.getN());
        }
        // Both branches reset color, icon and selected state because reused rows keep the last
        // values they were given.
        if (position == mSelectedIndex) {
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

    // 播放次数格式化为 k / w 单位
    private String getPlayCount(int num) {
        // Divides and truncates without rounding. Examples: 999 gives "999"; 1999 gives 1 and
        // 999/100 = 9, so "1.9k"; 12345 gives 1 and 2345/1000 = 2, so "1.2w"; 9999999 gives
        // "999.9w"; 10000000 gives "1000w+". A negative number falls into the first branch and is
        // printed as it is.
        String count;
        if (num <= 999) {
            count = String.valueOf(num);
        } else if (999 < num && num <= 9999) {
            count = String.valueOf(num / 1000) + "." + String.valueOf(num % 1000 / 100) + "k";
        } else if (9999 < num && num <= 9999999) {
            count = String.valueOf(num / 10000) + "." + String.valueOf(num % 10000 / 1000) + "w";
        } else if (9999999 < num) {
            count = "1000w+";
        } else {
            count = "0";
        }
        return count;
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
        TextView tv_num_yl;
    }

    /**
     * Stores the highlighted position and redraws; -1 clears the highlight.
     */
    public void setSelectedIndex(int index) {

        mSelectedIndex = index;
        notifyDataSetChanged();
    }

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
