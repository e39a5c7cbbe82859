/*
 * Shows recommended story tags, each with a cover image loaded from its URI, its name and its
 * counter followed by "首", reusing row views through a ViewHolder in the tag. The divider is
 * visible only under the last row. A null entry skips the text and image binding, so a reused row
 * keeps what it last showed.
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
import com.brinelor.robot.dao.YLTagContentDB;
import com.brinelor.robot.util.YLImageLoaderUtils;
import com.brinelor.robot.view.YLRoundCornerImageView;

import java.util.List;

public class YLStoryRecommendAdapter extends BaseAdapter{
	private Context mActivity;
	public List<YLTagContentDB> mTagContents;
    public YLStoryRecommendAdapter(Context context, List<YLTagContentDB> list) {
        this.mActivity = context;
        this.mTagContents = list;
    }
	@Override
	public int getCount() {
		return mTagContents.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the tag content.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.yl_story_recommend_item, null);
			mViewHolder.avatar_yl = (YLRoundCornerImageView) convertView.findViewById(R.id.avatar);
			mViewHolder.name_yl = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.tv_num_yl = (TextView) convertView.findViewById(R.id.tv_num);
			mViewHolder.view_diver_yl = convertView.findViewById(R.id.view_diver);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		YLTagContentDB mTagContent = mTagContents.get(position);
		// The else branch is needed because a reused view may still show the divider from the last
		// row.
		if (position == mTagContents.size()-1) {
			mViewHolder.view_diver_yl.setVisibility(View.VISIBLE);
		}else {
			mViewHolder.view_diver_yl.setVisibility(View.GONE);
		}
		// A null entry leaves name, count and image unchanged, so a reused view shows the earlier
		// row's data.
		if (mTagContent != null) {
			mViewHolder.name_yl.setText(mTagContent.getName());
			mViewHolder.tv_num_yl.setText(mTagContent.getCounter() + "首");
			// Loads the cover from the tag's URI; the yl_im_music_cover drawable is passed to the
			// loader as well.
			YLImageLoaderUtils.getInstance().getImgFromNetByUrl(mTagContent.getUri(), mViewHolder.avatar_yl, R.drawable.yl_im_music_cover);
		}
		return convertView;
	}

	private static class ViewHolder {
		YLRoundCornerImageView avatar_yl;
		TextView name_yl;
		TextView tv_num_yl;
		View view_diver_yl;
		RelativeLayout rl_info_yl;
	}
}
