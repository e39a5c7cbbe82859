/*
 * Fills one grid cell per tag with an image and a name, and routes taps by tag depth. Depth 2
 * opens the sort list and depth 1 opens the album's content list. Any other depth asks the server
 * to play the album. Playing needs a stored device id. The request is sent through
 * HttpUtils.playNew with the GET_CP tag, and okCallBack shows a progress dialog, then opens the
 * music player or shows a toast. The url field carries the tapped tag's image URI from the tap to
 * the response, so a second tap before the reply overwrites it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLCSCResponseCommonBean;
import com.brinelor.robot.model.YLPlayListEnum;
import com.brinelor.robot.model.YLSectionModel;
import com.brinelor.robot.ui.YLMusicActivity;
import com.brinelor.robot.ui.YLStoryContentListActivity;
import com.brinelor.robot.ui.YLStorySortListActivity;
import com.brinelor.robot.util.YLDialogUtils;
import com.brinelor.robot.util.YLImageLoaderUtils;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.view.roundedimageview.RoundedImageView;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLAlbumItemAdapter extends BaseAdapter {

	/**
	 * Cast to Activity on every tap and in the success callback, so it must be an Activity.
	 */
	private Context mActivity;
	/**
	 * The parent adapter passes the section's own tag list, already sorted.
	 */
	public List<YLSectionModel.Tag> mTagContents;
	/**
	 * Cell image width and height in pixels. They are applied only when a cell view is first
	 * inflated, so every cell keeps the size this adapter was built with.
	 */
	private int mItemWidth;
	private int mItemHeight;
	/**
	 * The request tag. onBefore, onAfter and onResponse act only when the callback's tag equals
	 * it.
	 */
	private final String GET_CP = "get_cp";
	/**
	 * Image URI of the tag last sent to play. onResponse reads it later as the player's avatar.
	 */
	private String url;

	public YLAlbumItemAdapter(Context activity,
			List<YLSectionModel.Tag> tagContents, int itemWidth, int itemHeight) {
		super();
		this.mActivity = activity;
		this.mTagContents = tagContents;
		this.mItemWidth = itemWidth;
		this.mItemHeight = itemHeight;
	}

	@Override
	public int getCount() {
		return mTagContents.size();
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
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.yl_fragment_story_album_item, null);
			viewHolder.rl_info_yl = (RelativeLayout) convertView
					.findViewById(R.id.rl_info);
			viewHolder.avatar_yl = (RoundedImageView) convertView
					.findViewById(R.id.avatar);
			viewHolder.avatar_yl.setLayoutParams(new RelativeLayout.LayoutParams(mItemWidth,
					mItemHeight));
			viewHolder.name_yl = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final YLSectionModel.Tag tagContent = mTagContents.get(position);

			viewHolder.rl_info_yl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tagContent.getDepth() == 2) {
						Intent intent = new Intent(mActivity,
								YLStorySortListActivity.class);
						intent.putExtra("album", tagContent.getName());
						mActivity.startActivity(intent);
						((Activity) mActivity).overridePendingTransition(
								R.anim.yl_push_left_in,
								R.anim.yl_push_left_out);
					} else if (tagContent.getDepth() == 1) {
						Intent  intent = new Intent(mActivity,
								YLStoryContentListActivity.class);
						// The display name extra is added only when it is non-null and non-empty.
						if(tagContent.getDisplayName() != null && !tagContent.getDisplayName().equals("")){
							intent.putExtra("displayName", tagContent.getDisplayName());
						}
						intent.putExtra("album", tagContent.getName());

						// The square URI is preferred, with the plain URI as the fallback.
						intent.putExtra("url",TextUtils.isEmpty(tagContent.getSquareUri()) ? tagContent.getUri() : tagContent.getSquareUri());

						intent.putExtra("albumId", String.valueOf(tagContent.getAlbumId()));
						mActivity.startActivity(intent);
						((Activity) mActivity).overridePendingTransition(
								R.anim.yl_push_left_in,
								R.anim.yl_push_left_out);
					}
					else{
						// Stored before the request because onResponse runs later and has no
						// access to tagContent.
						url = tagContent.getUri();
						play(tagContent.getAlbumId());
					}
				}
			});
		if (tagContent != null) {
			viewHolder.name_yl.setText(tagContent.getName());
			// The plain URI is loaded here, not the square one used for the content list, with a
			// placeholder image shown until it arrives.
			YLImageLoaderUtils.getInstance().getImgFromNetByUrl(
					tagContent.getUri(), viewHolder.avatar_yl,R.drawable.yl_banner_im);
			// A non-empty display name replaces the name set just above; otherwise the name stays.
			if(tagContent.getDisplayName() != null && !tagContent.getDisplayName().equals("")){
				viewHolder.name_yl.setText(tagContent.getDisplayName());
			}else{
				viewHolder.name_yl.setText(tagContent.getName());
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		RelativeLayout rl_info_yl;
		RoundedImageView avatar_yl;
		TextView name_yl;
	}

	/**
	 * Takes an album id. The device id is read from shared preferences, and when it is null or
	 * empty only a toast is shown and no request is sent.
	 */
	private void play(long fID) {
		String udId = SharedPreferencesHelper.getUdId(mActivity);
		if (udId!=null&&!udId.equals("")) {
			HttpUtils.playNew(fID, "",String.valueOf(YLPlayListEnum.SEARCH.getType()),mActivity,GET_CP,okCallBack);
		} else {
			YLToaster.showShortToast(mActivity,"请先绑定设备");
		}
	}

	/**
	 * One callback object is shared by every play request this adapter sends.
	 */
	OkHttpUtils.OkCallBack okCallBack=new OkHttpUtils.OkCallBack() {
		@Override
		public void onBefore(Request request, Object tag) {
			if(tag.equals(GET_CP)){
				YLDialogUtils.showDialog(mActivity,"点播中...");
			}
		}

		@Override
		public void onAfter(Object tag) {
			if(tag.equals(GET_CP))
				YLDialogUtils.dismissDialog();
		}

		@Override
		public void onResponse(Object response, Object tag) {
			if (tag.equals(GET_CP)) {
				// The response text is parsed into a common bean; a null result is treated like a
				// failed request.
				YLCSCResponseCommonBean responseCommonBean = YLJsonParseUtil.json2Object(response.toString(), YLCSCResponseCommonBean.class);
				if (responseCommonBean != null) {
					// Error code 0 opens the player with the SEARCH playlist type and the stored
					// URI. Codes 3008 or 4001 show the device-offline message, and any other code
					// shows the server's own message.
					if (responseCommonBean.getErrorCode()==0) {
						Intent intent = new Intent(mActivity,YLMusicActivity.class);
						intent.putExtra("plType", YLPlayListEnum.SEARCH.getType());
						intent.putExtra("music_avatar",url);
						mActivity.startActivity(intent);
						((Activity)mActivity).overridePendingTransition(R.anim.yl_push_left_in,R.anim.yl_push_left_out);
					} else if (responseCommonBean.getErrorCode() == 3008 || responseCommonBean.getErrorCode() == 4001) {
						YLToaster.showShortToast(mActivity,mActivity.getString(R.string.device_off_line));
					} else {
						YLToaster.showShortToast(mActivity,responseCommonBean.getMessage());
					}
				} else {
					YLToaster.showShortToast(mActivity,mActivity.getString(R.string.request_error));
				}
			}
		}

		@Override
		public void onError(Call call, Response response, Exception e, Object tag) {
			// Unlike the other callbacks, this one does not check the tag, so any transport
			// failure shows the generic request-error toast.
			YLToaster.showShortToast(mActivity,mActivity.getString(R.string.request_error));
		}
	};

}
