/*
 * Binds each section model to one list row with an optional header, a tappable title bar and an
 * embedded grid of the section's tags. getView reuses rows through ViewHolder, sorts the section's
 * tag list in place with YLComparatorTag, and gives that list and a computed cell size to a new
 * YLAlbumItemAdapter on every bind. Tapping the title opens one of three story screens, chosen by
 * the depth of the first tag after sorting. The context is cast to Activity on each tap, so it
 * must be an Activity.
 */
package com.brinelor.robot.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLSectionModel;
import com.brinelor.robot.ui.YLStoryAlbumCollectionActivity;
import com.brinelor.robot.ui.YLStoryContentListActivity;
import com.brinelor.robot.ui.YLStorySortListActivity;
import com.brinelor.robot.util.YLComparatorTag;
import com.brinelor.robot.util.YLImageLoaderUtils;
import com.brinelor.robot.util.YLMobileUtils;
import com.brinelor.robot.view.YLExpandGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YLAlbumAdapter extends BaseAdapter {


	/**
	 * Screen width in pixels; getView splits it into equal grid columns after subtracting margins.
	 */
	private int mDeviceWidth;
	/**
	 * The caller's list itself is held, and getView changes its entries: a null tag list is
	 * replaced and every tag list is re-sorted.
	 */
	public List<YLSectionModel> mSectionModel;
	/**
	 * Must be an Activity at runtime, because the click handler casts it to call
	 * overridePendingTransition.
	 */
	private Context activity;

	public YLAlbumAdapter(Context activity, List<YLSectionModel> sectionModel,
			int deviceWidth) {
		super();
		this.activity = activity;
		this.mSectionModel = sectionModel;
		this.mDeviceWidth = deviceWidth;
	}

	@Override
	public int getCount() {
		return mSectionModel.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are looked up once per newly inflated row; a recycled row gets its cached holder
		// back from the view tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.yl_fragment_story_album, null);
			viewHolder.rl_album_title = (RelativeLayout) convertView
					.findViewById(R.id.rl_album_title);
			viewHolder.iv_title = (ImageView) convertView
					.findViewById(R.id.iv_title);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.gv_album = (YLExpandGridView) convertView
					.findViewById(R.id.gv_album);
			viewHolder.view_head = convertView.findViewById(R.id.view_head);
			viewHolder.rl_head = (RelativeLayout) convertView.findViewById(R.id.rl_head);
			viewHolder.tv_head = (TextView) convertView.findViewById(R.id.tv_head);
			viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final YLSectionModel sectionModelItem = mSectionModel.get(position);
		// The divider view and the header layout are toggled together on every bind, so a recycled
		// row never keeps a previous section's header.
		if(TextUtils.isEmpty(sectionModelItem.getHeaderText())){
			viewHolder.view_head.setVisibility(View.GONE);
			viewHolder.rl_head.setVisibility(View.GONE);
		}else{
			viewHolder.view_head.setVisibility(View.VISIBLE);
			viewHolder.rl_head.setVisibility(View.VISIBLE);
			viewHolder.tv_head.setText(sectionModelItem.getHeaderText());
		}
		// A new listener is set on each bind and captures this position's model, so a recycled row
		// always opens its current section.
		viewHolder.rl_album_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


			// Routing by the first sorted tag: depth 2 opens the album collection, depth 1 opens
			// the sort list, any other depth opens that one album's content list. A null or empty
			// list also opens the sort list.
			if(sectionModelItem.getList() != null && sectionModelItem.getList().size() > 0){
					if (sectionModelItem.getList().get(0).getDepth() == 2) {
						Intent intent = new Intent(activity,
								YLStoryAlbumCollectionActivity.class);
						intent.putExtra("album", sectionModelItem.getName());
						intent.putExtra("type",sectionModelItem.getType());
						activity.startActivity(intent);
						((Activity) activity).overridePendingTransition(
								R.anim.yl_push_left_in,
								R.anim.yl_push_left_out);
					} else if(sectionModelItem.getList().get(0).getDepth() == 1) {
						Intent intent = new Intent(activity,
								YLStorySortListActivity.class);
						intent.putExtra("album", sectionModelItem.getName());
						intent.putExtra("type",sectionModelItem.getType());
						activity.startActivity(intent);
						((Activity) activity).overridePendingTransition(
								R.anim.yl_push_left_in,
								R.anim.yl_push_left_out);
					} else{
						Intent intent = new Intent(activity,
								YLStoryContentListActivity.class);
						intent.putExtra("album", sectionModelItem.getName());
										// The square image URI is sent when it is non-empty;
										// otherwise the plain URI is sent.
										intent.putExtra("url",TextUtils.isEmpty(sectionModelItem.getList().get(0).getSquareUri()) ? sectionModelItem.getList().get(0).getUri() : sectionModelItem.getList().get(0).getSquareUri());
						intent.putExtra("albumId", String.valueOf(sectionModelItem.getList().get(0).getAlbumId()));
						intent.putExtra("album_type", sectionModelItem.getType());
						activity.startActivity(intent);
						((Activity) activity).overridePendingTransition(
								R.anim.yl_push_left_in,
								R.anim.yl_push_left_out);
					}
				}else{
					Intent intent = new Intent(activity,
							YLStorySortListActivity.class);
					intent.putExtra("album", sectionModelItem.getName());
					intent.putExtra("type",sectionModelItem.getType());
					activity.startActivity(intent);
					((Activity) activity).overridePendingTransition(
							R.anim.yl_push_left_in,
							R.anim.yl_push_left_out);

				}

			}

		});
		if (sectionModelItem != null) {
			viewHolder.tv_title.setText(sectionModelItem.getName());
			YLImageLoaderUtils.getInstance().getImgFromNetByUrl("", viewHolder.iv_title,R.drawable.yl_banner_im);
			viewHolder.gv_album.setNumColumns(sectionModelItem.getColumns());
			// Each column costs 10 dp of spacing, plus 30 dp overall. For example, with 3 columns,
			// a 1080 px screen and a density of 3, 60 dp is 180 px, so each cell is (1080 - 180) /
			// 3 = 300 px wide.
			final int item_width = (mDeviceWidth - YLMobileUtils.dip2px(activity,sectionModelItem.getColumns() * 10 + 30)) / sectionModelItem.getColumns();
			int item_height = item_width;
			// Two-column cells use a 74:156 height-to-width ratio, so 312 px wide gives 312 * 74 /
			// 156 = 148 px tall. Any other column count gives square cells.
			if (sectionModelItem.getColumns() == 2) {
				item_height = item_width * 74 / 156;
			}
			YLComparatorTag comparator = new YLComparatorTag();
			// Sorts the model's own list in place on every bind. Both the grid below and the click
			// handler's get(0) see this sorted order. A null list becomes an empty one first.
			if (mSectionModel.get(position).getList() == null) {
				mSectionModel.get(position).setList(new ArrayList<YLSectionModel.Tag>());
			}
			Collections.sort(
					mSectionModel.get(position).getList(), comparator);
			// The grid adapter receives the same list object that was just sorted, so the cells
			// and the title click's get(0) both use that order.
			viewHolder.gv_album.setAdapter(new YLAlbumItemAdapter(activity,
					mSectionModel.get(position).getList(), item_width,
					item_height));
		}
		return convertView;
	}

	/**
	 * Caches the child views of one row so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		RelativeLayout rl_album_title;
		ImageView iv_title;
		TextView tv_title;
		YLExpandGridView gv_album;
		View view_head;
		RelativeLayout rl_head;
		TextView tv_head;
		ImageView iv_head;
	}

}
