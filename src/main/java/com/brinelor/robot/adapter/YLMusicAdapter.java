/*
 * Binds a list of playing items to rows that show a title, a favourite icon and, on the one
 * selected row, a play icon and a highlighted title. getView reuses rows through a ViewHolder and
 * attaches click listeners. A row tap goes to the hosting activity's play method with the item and
 * its position, and a favourite tap goes to its operateFav method. setSelectedIndex moves the
 * highlight and refreshes the list, so the caller decides which row counts as playing.
 */
package com.brinelor.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLPlayerList;
import com.brinelor.robot.ui.YLMusicActivity;

import java.util.List;

public class YLMusicAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;

    /**
     * Holds the caller's list reference itself, not a copy. getCount, getItem and getView read it
     * on every call, so a null list fails at the first getCount.
     */
    public List<YLPlayerList.PlayingItemVO> mList = null;
    /**
     * Position of the highlighted row. -1 matches no position, so no row is highlighted until
     * setSelectedIndex is called.
     */
    private int mSelectedIndex = -1;

    public YLMusicAdapter(Context mContext, List<YLPlayerList.PlayingItemVO> mList) {//构造
        this.mContext = mContext;
        this.mList = mList;
    }

    public int getCount() {//子项数量
        return this.mList.size();
    }

    public Object getItem(int position) {//子项
        return mList.get(position);
    }

    public long getItemId(int position) {//子项ID
        // Ids are plain positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    public View getView(final int position, View view, ViewGroup arg2) {

        final YLPlayerList.PlayingItemVO mContent = mList.get(position);
        ViewHolder viewHolder = null;
        // A row is inflated only when there is no recycled view to reuse. The ViewHolder stored as
        // its tag spares the findViewById lookups on later binds.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.yl_music_item, null);

            viewHolder.tvTitle_yl = (TextView) view.findViewById(R.id.title);
            viewHolder.tv_bottom_line_yl = (TextView) view.findViewById(R.id.tv_bottom_line);
            viewHolder.imPlayIcon_yl = (ImageView) view.findViewById(R.id.imPlayIcon);
            viewHolder.iv_fav_yl =(ImageView) view.findViewById(R.id.iv_fav);
            viewHolder.rl_context_yl = (RelativeLayout) view.findViewById(R.id.rl_context);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tv_bottom_line_yl.setVisibility(View.VISIBLE);


        viewHolder.tvTitle_yl.setText(mContent.getName());

        // Both branches of each choice here set the same properties, because a recycled row still
        // carries the icon, colour and visibility of the item it showed before.
        if (mContent.isFa()){
            viewHolder.iv_fav_yl.setImageResource(R.drawable.yl_icon_music_fav_select);
        }else {
            viewHolder.iv_fav_yl.setImageResource(R.drawable.yl_icon_music_fav);
        }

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

        // New listeners are made on every bind, so a recycled row's clicks carry the current item
        // and position rather than those of its earlier item.
        viewHolder.iv_fav_yl.setOnClickListener(new ViewClick(mContent,position));

        viewHolder.rl_context_yl.setOnClickListener(new ViewClick(mContent,position));



        return view;

    }

    class ViewClick implements View.OnClickListener {

        private YLPlayerList.PlayingItemVO playItem ;
        private int pos;

        public ViewClick(YLPlayerList.PlayingItemVO playItem ,int pos){
            this.playItem = playItem;
            this.pos = pos;
        }
        @Override
        public void onClick(View v) {

            // One listener class serves both views, and the clicked view's id picks playback or
            // the favourite operation. The cast throws unless the adapter's Context is a
            // YLMusicActivity.
            switch (v.getId()){
                case R.id.rl_context:
                    ((YLMusicActivity)mContext).play(playItem,pos);
                    break;
                case R.id.iv_fav:
                    ((YLMusicActivity)mContext).operateFav(playItem);
                    break;
            }


        }
    }


    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        // Redraws the rows, so the old highlighted row loses its highlight and the new one gains
        // it.
        notifyDataSetChanged();
    }

    final static class ViewHolder {
        TextView tvTitle_yl;
        ImageView imPlayIcon_yl;
        TextView tv_bottom_line_yl;
        ImageView iv_fav_yl;
        RelativeLayout rl_context_yl;
    }

    @Override
    public int getSectionForPosition(int position) {
        // No sections are offered: both lookups return -1 and getSections returns null.
        return -1;
    }

    @Override
    public int getPositionForSection(int int_Char) {
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

}
