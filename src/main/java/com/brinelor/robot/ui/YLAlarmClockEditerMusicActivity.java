/*
 * Lets the user pick an alarm ringtone for a device and preview it. onCreate reads the device udid
 * and the current musicId, binds the music service, and requests the ring list. okCallBack parses
 * the reply, builds mAlarmEditMusicdatas through initDatas, and then initView attaches the
 * adapter. Tapping a row moves the single checkmark, records mCheckedData and plays the ring
 * through MusicPlayService. Confirming returns the picked item with result code 1001. onDestroy
 * stops and unbinds the service.
 */
package com.brinelor.robot.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLAlarmEditMusicItem;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.unisound.unikar.karlibrary.model.AlarmMusicInfosBean;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.service.MusicPlayService;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 闹钟铃声编辑页面
 */

public class YLAlarmClockEditerMusicActivity extends YLBaseActivity {

	private TextView mTextTitle;
	private Context mContext;
	private LinearLayout mBtnBack;
	private List<YLAlarmEditMusicItem> mAlarmEditMusicdatas;
	private ListView mLvAlarmMusicEdit;
	private MyAdapter mMyAdapter;
	/**
	 * Defaults to -1 when the extra is missing. Only a positive id can preselect a row.
	 */
	private int mMusicId;
	private String mUdid;

	/**
	 * Result code sent back with the chosen item when the user confirms.
	 */
	public static final int RESULT_CODE_ALARM_EDIT_MUSIC = 1001;
	public MusicPlayService mMusicPlayService;
	/**
	 * Set only when the user taps a row that was not already checked. Confirming with just the
	 * preselected ring therefore sends back no data.
	 */
	private YLAlarmEditMusicItem mCheckedData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Intent intent = getIntent();
		if(intent !=null){
			mMusicId = intent.getIntExtra("musicId",-1);
			mUdid = intent.getStringExtra("udid");
		}
		View contentView = getLayoutInflater().inflate(
				R.layout.yl_activity_alarm_clock_edit_music, null);
		RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutBody.addView(contentView, params);

		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		// The right-hand slot holds the confirm text.
		findViewById(R.id.rl_right).setVisibility(View.VISIBLE);

		mTextTitle = (TextView) findViewById(R.id.text_title);
		mTextTitle.setText(getResources().getString(R.string.alarm_clock_ring_title));
		mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(clickListener);
		TextView text_right = (TextView) findViewById(R.id.text_right);
		text_right.setVisibility(View.VISIBLE);
		text_right.setText(getResources().getString(R.string.alarm_clock_nomal_confirm));
		text_right.setOnClickListener(clickListener);


		// Binding starts before the list request. If a row is tapped before the connection
		// callback arrives, playMusic does nothing.
		bindMusicServer();
		getMusicList();

	}

	/**
	 * This tag goes out with the request, and onResponse compares it to route the reply.
	 */
	private static final String SEARCH_MUSIC_LIST = "search_music_list";
	private AlarmMusicInfosBean mAlarmMusicInfosBean;
	private void initDatas(){
		mAlarmEditMusicdatas = new ArrayList<YLAlarmEditMusicItem>();
		List<AlarmMusicInfosBean.ResultBean.RingListBean> rings = mAlarmMusicInfosBean.getResult().getRingList();
		for (int i = 0; i < rings.size(); i++) {
			YLAlarmEditMusicItem   musicItemData = new YLAlarmEditMusicItem();
			musicItemData.setName(rings.get(i).getName());
			musicItemData.setMusicId(rings.get(i).getId());
			musicItemData.setUrl(rings.get(i).getAudioUrl());
			musicItemData.setTime(rings.get(i).getLength());
			// Example: with mMusicId 5, only the ring whose id is 5 starts checked. With mMusicId
			// -1, no ring starts checked.
			if(mMusicId > 0 && mMusicId == rings.get(i).getId()){
				musicItemData.setChecked(true);
			}else{
				musicItemData.setChecked(false);
			}
			mAlarmEditMusicdatas.add(musicItemData);
		}

	}
	/**
	 * Only onResponse does anything. A failed request leaves the ListView without an adapter, so
	 * the list stays empty.
	 */
	private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
		@Override
		public void onBefore(Request request, Object tag) {

		}

		@Override
		public void onAfter(Object tag) {

		}

		@Override
		public void onError(Call call, Response response, Exception e,
				Object tag) {

		}

		@Override
		public void onResponse(Object response, Object tag) {
			if(tag.toString().equals(SEARCH_MUSIC_LIST)){
				mAlarmMusicInfosBean = YLJsonParseUtil.json2Object(response.toString(),AlarmMusicInfosBean.class);
				// Only errorCode 0 builds the list. A nonzero code or JSON that cannot be parsed
				// leaves the screen empty.
				if(mAlarmMusicInfosBean !=null && mAlarmMusicInfosBean.getErrorCode() == 0){
					initDatas();
					initView();
				}
			}
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int vId = v.getId();
			switch (vId) {
			case R.id.btn_back:
				finish();
				leftToRight();
				break;
			case R.id.text_right://点击确定
				// With no selection, the screen finishes without calling setResult, so the caller
				// gets the default result.
				if(mCheckedData !=null){
					Intent intent = new Intent();
					intent.putExtra("data",mCheckedData);
					setResult(RESULT_CODE_ALARM_EDIT_MUSIC,intent);
				}
				finish();
				leftToRight();
				break;
			}
		}
	};

	public ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		/**
		 * 连接服务后会回调该函数
		 * IBinder 即为所返回的 MusicBinder 实例
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mMusicPlayService = ((MusicPlayService.MusicBinder)service).getService();
			if(mMusicPlayService != null){
				// The service's play-one flag is set as soon as the connection exists, before any
				// preview plays.
				mMusicPlayService.setPlay_one_flag(true);
			}
		}
	};

	private void bindMusicServer(){
		Intent bindIntent = new Intent(getApplicationContext(), MusicPlayService.class);
		// The service is started as well as bound, so unbinding alone does not end it.
		startService(bindIntent); // 启动后台歌曲播放服务
		bindService(bindIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	private void initView() {
		mLvAlarmMusicEdit = (ListView) findViewById(R.id.lv_alarm_music_edit);
		// The adapter holds the same list instance, so datas and mAlarmEditMusicdatas refer to the
		// same items. The paired setChecked calls below touch the same objects.
		mMyAdapter = new MyAdapter(mAlarmEditMusicdatas);
		mLvAlarmMusicEdit.setAdapter(mMyAdapter);
	}

	@Override
	protected void receivedMsg(String msg) {

	}

	/**
	 * Caches each row's child views, so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView name; // 名称
		TextView time; // 时长
		ImageView state;
		RelativeLayout rl_context;
	}

	public class MyAdapter extends BaseAdapter {
		private List<YLAlarmEditMusicItem> datas;
		public MyAdapter(List<YLAlarmEditMusicItem> datas) {
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder holder;

			// A null convertView means a new row must be inflated. Otherwise the holder stored in
			// the recycled row's tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.yl_activity_alarm_edit_music_listitem, parent,
						false);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_alarm_edit_music_item_name);
				holder.time = (TextView) convertView
						.findViewById(R.id.tv_alarm_edit_music_item_time);
				holder.state = (ImageView) convertView
						.findViewById(R.id.iv_alarm_edit_music_item);
				holder.rl_context = (RelativeLayout) convertView.findViewById(R.id.rl_context);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(datas.get(position).getName());
			holder.time.setText(datas.get(position).getTime());
			if (datas.get(position).isChecked()) {
				holder.state.setImageResource(R.drawable.yl_device_icon_select2);
			} else {
				holder.state.setImageResource(R.drawable.yl_device_icon_select1);
			}

			// A fresh listener is set on every bind, so it captures this position and holder
			// rather than stale ones from a recycled row.
			holder.rl_context.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the row that is already checked skips the selection change and only
					// replays the preview.
					if (!datas.get(position).isChecked()) {
						holder.state.setImageResource(R.drawable.yl_device_icon_select2);

						// Clearing every checked item first keeps exactly one row checked after
						// the tap.
						for(int i = 0; i < mAlarmEditMusicdatas.size(); i++) {
							if(mAlarmEditMusicdatas.get(i).isChecked()){
								mAlarmEditMusicdatas.get(i).setChecked(false);
								datas.get(i).setChecked(false);
							}
						}
						mAlarmEditMusicdatas.get(position).setChecked(true);
						datas.get(position).setChecked(true);
						mCheckedData = mAlarmEditMusicdatas.get(position);
						// Every row is redrawn, so the old checkmark disappears from view.
						mMyAdapter.notifyDataSetChanged();
					}
					// 试听点击的铃声
					playMusic(datas.get(position).getUrl());
				}
			});

			return convertView;
		}

	}

	/**
	 * Previews are skipped silently until the service has connected.
	 */
	private void playMusic(String url) {
		if(mMusicPlayService !=  null){
			mMusicPlayService.playMusic(url);
		}
	}

	/**
	 * Requests the ring list for mUdid. The reply reaches okCallBack with the SEARCH_MUSIC_LIST
	 * tag.
	 */
	private void getMusicList(){
		HttpUtils.searchAlarmMusicList(mUdid,this,SEARCH_MUSIC_LIST,okCallBack);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback stops first and the service is unbound second. Exceptions are swallowed; for
		// example, unbindService throws IllegalArgumentException when the connection is not bound.
		try {
			if (mMusicPlayService != null) {
				mMusicPlayService.stop();
			}
			unbindService(mServiceConn); // 解绑播放服务
		} catch (Exception e) {
		}
	}


}
