/*
 * Shows a story album's audio items, or a tag's sub-category entries, in a list and lets the user
 * pick one to play on the bound device. onCreate reads the album details from the intent and the
 * last selected program from shared preferences, then fires one of two requests. Every request
 * goes through the shared okCallBack, whose string tag decides which branch of onResponse handles
 * the reply. The cached device status in preferences is read by the click handlers, receivedMsg
 * and setCurrentPlayItem to block offline playback, highlight the playing item and start or stop
 * the animated icon at the top right.
 */
package com.brinelor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.brinelor.robot.R;
import com.brinelor.robot.adapter.YLStoryContentListAdapter;
import com.brinelor.robot.dao.YLTagContentDB;
import com.brinelor.robot.model.YLAudioBean;
import com.brinelor.robot.model.YLAudioContent;
import com.brinelor.robot.model.YLCSCResponseCommonBean;
import com.brinelor.robot.model.YLDeviceStatusBean;
import com.brinelor.robot.model.YLPlayListEnum;
import com.brinelor.robot.model.YLPlayerItem;
import com.brinelor.robot.model.YLSelectStoryData;
import com.brinelor.robot.model.YLTagBean;
import com.brinelor.robot.util.YLDialogUtils;
import com.brinelor.robot.util.YLImageLoaderUtils;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.view.YLRoundCornerImageView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unisound.unikar.karlibrary.model.AlbumTagEnum;
import com.unisound.unikar.karlibrary.model.DeviceUniqueInfo;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLStoryContentListActivity extends YLBaseActivity {

	String TAG = "YLStoryContentListActivity";

	private Context mContext;
	private String album;
	private RelativeLayout rl_data;
	private LinearLayout ll_no_data;

	private TextView text_title, tvName, tv_num;
	private LinearLayout btn_back;
	private String url, displayName;
	private ImageView img_right;
	private String albumId;
	private String album_type;

	private YLStoryContentListAdapter adapter;

	/**
	 * Request tags: each one picks the okCallBack branch that handles the reply and is the key
	 * that onDestroy cancels.
	 */
	private final String GET_AUDIO = "get_audio";
	private final String GET_AUDIO_MORE = "get_audio_more";
	private final String GET_CP = "get_cp";
	private final String QUERY_DEVICE_STATUS = "query_device_status";
	private final String GET_SUBCATEGORY = "get_subcategory";
	private final int HANDLER_LOAD_AFTER = 101;
	private ListView listView;
	private XRefreshView refreshView;
	/**
	 * Page number for the next audio request; it starts at 1 and goes up by one after each
	 * successful page.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * Audio rows shown in album mode; it stays empty in tag mode, which the GET_CP branch uses to
	 * choose the play list type.
	 */
	private List<YLAudioContent> mAudioContentList = new ArrayList<>();
	/**
	 * fID of the program last chosen for playback; -1 means none is known.
	 */
	private long select_fID = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen layout is inflated into the rl_body container of the base activity's layout,
		// filling it.
		View contentView = getLayoutInflater().inflate(
				R.layout.yl_activity_story_content_list, null);
		RelativeLayout layout_body = (RelativeLayout) findViewById(R.id.rl_body);
		RelativeLayout.LayoutParams mRealLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layout_body.addView(contentView, mRealLayoutParams);
		
		findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
		findViewById(R.id.img_right).setVisibility(View.VISIBLE);

		mContext = this;
		album = getIntent().getStringExtra("album");
		displayName = getIntent().getStringExtra("displayName");

		url = getIntent().getStringExtra("url");// 用于显示封面图
		albumId = getIntent().getStringExtra("albumId");

		// The stored program supplies the fID to highlight, and also the album name when the
		// intent gave none.
		select_fID = -1;
		String story_json = getSharedPreferences("karrobot_shared", 0).getString("select_program", "");
		YLSelectStoryData selectStoryData = YLJsonParseUtil.json2Object(story_json, YLSelectStoryData.class);
		if(selectStoryData != null){
			if(album == null){
				album = selectStoryData.getAlbum();
			}
			select_fID = selectStoryData.getfID();
		}
		
		// Views must be bound before any request is sent, because the response branches use
		// listView, refreshView and the data views.
		setTitleName();
		initView();

		pageIndex = 1;
		// With no album_type the screen pages through album audio; with one it loads a single tag
		// list, so load-more is turned off.
		album_type = getIntent().getStringExtra("album_type");
		if (TextUtils.isEmpty(album_type)) {
			getAudio(GET_AUDIO);
		}else {
			refreshView.setPullLoadEnable(false);
			getSubcategory();
		}
	}

	/**
	 * 接收到其他成员的State
	 * 
	 * @param message
	 */
	@Override
	protected void receivedMsg(String message) {
		String udid = SharedPreferencesHelper.getUdId(YLStoryContentListActivity.this);
		
		// id stays -1 if the message is not JSON or has no id, so only the device status part
		// below runs.
		int id = -1;
		try {
			JsonParser parse = new JsonParser();
			JsonObject jsonObject = (JsonObject) parse.parse(message);// 解析json数据为jsonObject
			id = jsonObject.get("id").getAsInt();
		} catch (Exception e){
		}	
		
		// A 1003 message for this device means playback changed, so the highlight is moved to the
		// newly stored program.
		if(id == 1003){
			YLPlayerItem temp_playerItem = YLJsonParseUtil.json2Object(message, YLPlayerItem.class);
			if (temp_playerItem != null && udid.equals(temp_playerItem.getUdid())) {
				
				String story_json = getSharedPreferences("karrobot_shared", 0).getString("select_program", "");
				YLSelectStoryData selectStoryData = YLJsonParseUtil.json2Object(story_json, YLSelectStoryData.class);
				if(selectStoryData != null){
					select_fID = selectStoryData.getfID();
				}
				
				if(adapter != null && listView != null){
					adapter.setSelectedIndex(-1);
					if(select_fID != -1){
						// Audio rows are matched by fid first; tag rows are matched by albumId
						// against the same stored fID, so the match holds in either list mode.
						for(int i = 0; mAudioContentList != null && i < mAudioContentList.size(); i++){
							if(mAudioContentList.get(i).getFid() == select_fID){
								listView.setSelection(i);
								adapter.setSelectedIndex(i);
								// A match returns at once, so the icon update below runs only when
								// no row matched or the message was not a 1003 for this device.
								return;
							}
						}
					    for (int i = 0; adapter.mTagContentDB != null && i < adapter.mTagContentDB.size(); i++) { // 分类只获取albumId
					        if (adapter.mTagContentDB.get(i).getAlbumId() == select_fID) {
					            listView.setSelection(i);
					            adapter.setSelectedIndex(i);
					            return;
					        }
					    }
					}
				}
			}
		}
		
		
		// The icon animates only when the cached status shows the device online and playing is not
		// 2; every other case stops it.
		List<YLDeviceStatusBean.DeviceStatus> deviceStatusList = YLJsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(YLStoryContentListActivity.this));
		if (deviceStatusList != null) {
			for(YLDeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList){
				if(udid.equals(deviceStatus.getUdid())){
					// 设备离线
			        if (deviceStatus.getOnline() == 2) {
			            if (deviceStatus.getPlaying() == 2) {
			                AnimationDrawable animationDrawable_temp = (AnimationDrawable) img_right.getDrawable();
			                animationDrawable_temp.stop();
			            } else {
			                AnimationDrawable animationDrawable_temp = (AnimationDrawable) img_right.getDrawable();
			                animationDrawable_temp.stop();
			            }
			        } else {
			            if (deviceStatus.getPlaying() == 2) {
			                AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
			                animationDrawable.stop();
			            } else {
			                AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
			                animationDrawable.start();
			            }
			        }
					break;
				}
			}
		}
	}

	/**
	 * Shows the cover from the intent url with a default image, and a name taken from displayName,
	 * else album, else a fixed literal.
	 */
	private void setTitleName() {
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(getResources().getString(R.string.album_list));

		tvName = (TextView) findViewById(R.id.tvName);
		tv_num = (TextView) findViewById(R.id.tv_num);
		YLRoundCornerImageView iv_avatar = (YLRoundCornerImageView) findViewById(R.id.iv_avatar);

		YLImageLoaderUtils.getInstance().getImgFromNetByUrlWithLeft(url, iv_avatar, R.drawable.yl_im_music_cover);

		if (TextUtils.isEmpty(displayName)) {
			if(TextUtils.isEmpty(album)){
				tvName.setText("宋词");
			}else{
				tvName.setText(album);
			}
		} else {
			tvName.setText(displayName);
		}
	}

	/**
	 * Requests the tag list for album_type and album; an empty album_type falls back to the
	 * SUBCATEGORY name. Replies arrive under GET_SUBCATEGORY.
	 */
	public void getSubcategory() {
		if (TextUtils.isEmpty(album_type)) {
			album_type = AlbumTagEnum.SUBCATEGORY.getName();
		}
        HttpUtils.getTagList(this, album_type, album, GET_SUBCATEGORY, okCallBack);
	}

	/**
	 * Requests one page of album audio at the current pageIndex. The tag given decides whether the
	 * reply replaces the list or is appended to it.
	 */
	public void getAudio(String tag) {
		HttpUtils.getAudioNew(this, album, pageIndex, pageSize, albumId, tag, okCallBack);
	}

	public void loadLocalData() {

	}

	/**
	 * Returns early when judgeClikFast reports true. Otherwise it hands fID and album to the
	 * two-argument play, starts the playing icon, and then sends the play request.
	 */
	public void play(long fID) {
		if (judgeClikFast()) {
			return;
		}
		play(fID, album);
		if (img_right != null) {
			AnimationDrawable animationDrawable = (AnimationDrawable) img_right
					.getDrawable();
			animationDrawable.start();
			img_right.setVisibility(View.VISIBLE);
		}

        // Album mode sends albumId with the ALBUM list type. Tag mode sends an empty album id with
        // the SEARCH type. Both go under GET_CP, so the progress dialog and the GET_CP response
        // branch apply.
        if (TextUtils.isEmpty(album_type)) {
            HttpUtils.playNew(fID, albumId, String.valueOf(YLPlayListEnum.ALBUM.getType()), mContext, GET_CP, okCallBack);
        } else {
            HttpUtils.playNew(fID, "", String.valueOf(YLPlayListEnum.SEARCH.getType()), mContext, GET_CP, okCallBack);
        }
	}

	/**
	 * Binds the views and wires the list and refresh listeners. Pull-down refresh is off and
	 * pull-up load-more is on until a short page turns it off.
	 */
	private void initView() {
		rl_data = (RelativeLayout) findViewById(R.id.rl_data);
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);

		listView = (ListView) findViewById(R.id.listView);

		refreshView = (XRefreshView) findViewById(R.id.custom_view);
		refreshView.setPullRefreshEnable(false); // 下拉刷新
		refreshView.setPullLoadEnable(true); // 上拉加载更多
		refreshView.setMoveHeadWhenDisablePullRefresh(true);
		refreshView.setAutoRefresh(false);

		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(clickListener);
		img_right = (ImageView) findViewById(R.id.img_right);
		img_right.setOnClickListener(clickListener);

        // The icon is set to the animated drawable and stopped here, because every later use casts
        // getDrawable() to AnimationDrawable.
        img_right.setImageResource(R.drawable.yl_music_playing);
		AnimationDrawable animationDrawable = (AnimationDrawable) img_right
				.getDrawable();
		animationDrawable.stop();

		refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
					@Override
					public void onRefresh(boolean isPullDown) {
						// 下拉刷新
					}

					@Override
					public void onLoadMore(boolean isSilence) {
						// Load-more asks for the page at the current pageIndex, which the previous
						// successful reply has already advanced.
						getAudio(GET_AUDIO_MORE);
					}

					@Override
					public void onRelease(float direction) {
						super.onRelease(direction);
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter != null) {
					String udid = SharedPreferencesHelper.getUdId(YLStoryContentListActivity.this);
					// An empty or null udid means no device is bound, so only a toast is shown.
					if (udid != null && ! udid.equals("")) {
						List<YLDeviceStatusBean.DeviceStatus> deviceStatusList = YLJsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(YLStoryContentListActivity.this));
						if (deviceStatusList != null) {
							for(YLDeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList){
								if(udid.equals(deviceStatus.getUdid())){
									// 设备离线
							        if (deviceStatus.getOnline() == 2) {
										YLToaster.showShortToast(YLStoryContentListActivity.this, getString(R.string.device_off_line));
							            return;
							        }
									// A device missing from the cached status list is not treated
									// as offline, so playback still goes ahead.
									break;
								}
							}	
						}					
						
						// The row is highlighted before the request is sent, so the choice shows
						// even while the play dialog is up.
						adapter.setSelectedIndex(position);
						playAudio(adapter.getItemFid(position));
					}else {
						YLToaster.showShortToast(YLStoryContentListActivity.this, "请先绑定设备");
					}
					
				}
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The device status is queried again on each resume, and the highlight is rebuilt from the
		// stored program, which may have changed on another screen.
		queryDeviceStatus();
		
		String story_json = getSharedPreferences("karrobot_shared", 0).getString("select_program", "");
		YLSelectStoryData selectStoryData = YLJsonParseUtil.json2Object(story_json, YLSelectStoryData.class);
		if(selectStoryData != null){
			select_fID = selectStoryData.getfID();
		}
		
		if(adapter != null && listView != null){
			// Clearing the highlight first means no row stays selected when the stored fID matches
			// neither list.
			adapter.setSelectedIndex(-1);
			if(select_fID != -1){
				for(int i = 0; mAudioContentList != null && i < mAudioContentList.size(); i++){
					if(mAudioContentList.get(i).getFid() == select_fID){
						listView.setSelection(i);
						adapter.setSelectedIndex(i);
						return;
					}
				}
			    for (int i = 0; adapter.mTagContentDB != null && i < adapter.mTagContentDB.size(); i++) { // 分类只获取albumId
			        if (adapter.mTagContentDB.get(i).getAlbumId() == select_fID) {
			            listView.setSelection(i);
			            adapter.setSelectedIndex(i);
			            return;
			        }
			    }
			}
		}
		
	}

	public void playAudio(long fID) {
		// A long concatenated with "" is never empty, so this check always passes and play runs
		// for any fID, including -1.
		if (!TextUtils.isEmpty(fID + "")){
			play(fID);
		}
	}
	
	public void queryDeviceStatus() {
		// Uses the stored list of the user's devices. When there is none, it queries a single
		// entry built from the current udid and device appkey.
		List<DeviceUniqueInfo> deviceUniqueInfos = YLJsonParseUtil.json2DeviceUniqueInfoArray(SharedPreferencesUtils.getUserUdid(this));
		if(deviceUniqueInfos == null || deviceUniqueInfos.size() == 0){
			if(deviceUniqueInfos == null){
				deviceUniqueInfos = new ArrayList<>();
			}
			DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
			deviceUniqueInfo.setUdid(SharedPreferencesHelper.getUdId(this));
			deviceUniqueInfo.setdAppkey(SharedPreferencesHelper.getDeviceAppkey(this));
			deviceUniqueInfos.add(deviceUniqueInfo);
		}
		
		if(deviceUniqueInfos == null || deviceUniqueInfos.size() == 0){
			return;
		}
		
        HttpUtils.queryDeviceStatusNew(this, deviceUniqueInfos, QUERY_DEVICE_STATUS, okCallBack);		
	}

	/**
	 * Handles every request of this screen. The tag passed with each request picks the branch in
	 * each of the callback methods.
	 */
	OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

		@Override
		public void onBefore(Request request, Object tag) {
			// Only the play request shows a blocking progress dialog; list and status requests run
			// silently.
			if (tag.equals(GET_CP)) {
				YLDialogUtils.showDialog(YLStoryContentListActivity.this, "点播中...");
			}
		}

		@Override
		public void onAfter(Object tag) {
			if (tag.equals(GET_CP)) {
				YLDialogUtils.dismissDialog();
			}else if(tag.equals(GET_AUDIO_MORE)){
				// The load-more footer has to be stopped whether the page succeeded or failed, so
				// it is done here rather than in onResponse.
				refreshView.stopLoadMore();
			}
		}

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // Only a failed first page switches to the empty view. Failed load-more, play, status
            // and tag requests show nothing here.
            if (tag.equals(GET_AUDIO)) {
                rl_data.setVisibility(View.GONE);
                ll_no_data.setVisibility(View.VISIBLE);
            }
        }

		@Override
		public void onResponse(Object response, Object tag) {
			if (tag.equals(GET_AUDIO)) {
				YLAudioBean audioBean = YLJsonParseUtil.json2Object(response.toString(), YLAudioBean.class);
				if (audioBean == null || audioBean.getErr() != 0) {
					rl_data.setVisibility(View.GONE);
					ll_no_data.setVisibility(View.VISIBLE);
					return;
				}
				
				// The page is counted before its rows are checked, so a successful reply with an
				// empty list still advances pageIndex.
				pageIndex ++;

				tv_num.setText(audioBean.getCounter() + "首");
				if (audioBean.getList() != null && audioBean.getList().size() > 0) {
					rl_data.setVisibility(View.VISIBLE);
					ll_no_data.setVisibility(View.GONE);

					mAudioContentList = audioBean.getList();
					// A short first page means there is nothing more to load. For example, 13 rows
					// against a pageSize of 20 turn load-more off at once.
					if(mAudioContentList.size() < pageSize){
						refreshView.setPullLoadEnable(false);
					}
					
					// A fresh adapter gets the audio list and a null tag list, which puts the
					// adapter in album mode.
					adapter = new YLStoryContentListAdapter(
							YLStoryContentListActivity.this, mAudioContentList, null);
					listView.setAdapter(adapter);
					setCurrentPlayItem();
				}else {
					rl_data.setVisibility(View.GONE);
					ll_no_data.setVisibility(View.VISIBLE);
				}
			} else if(tag.equals(GET_AUDIO_MORE)){
				YLAudioBean audioBean = YLJsonParseUtil.json2Object(response.toString(), YLAudioBean.class);
				if (audioBean == null || audioBean.getErr() != 0) {
					YLToaster.showShortToast(YLStoryContentListActivity.this, getString(R.string.request_error));
					return;
				}
				
				pageIndex ++;

				if (audioBean.getList() != null) {
					// New rows are appended to the same list object the adapter was built with,
					// and the adapter is then notified. The adapter is created here only if none
					// exists yet.
					mAudioContentList.addAll(audioBean.getList());
					
					if(adapter == null){
						adapter = new YLStoryContentListAdapter(
								YLStoryContentListActivity.this, mAudioContentList, null);
						listView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					
					// A page shorter than pageSize ends paging. For example, 20 rows then 7 rows
					// leave 27 shown and load-more off.
					if(audioBean.getList().size() < pageSize){
						refreshView.setPullLoadEnable(false);
					}					
					setCurrentPlayItem();
				}
			}else if (tag.equals(GET_CP)) {
				YLCSCResponseCommonBean responseCommonBean = YLJsonParseUtil.json2Object(response.toString(), YLCSCResponseCommonBean.class);
				if (responseCommonBean != null) {
					if (responseCommonBean.getErrorCode() == 0) {
						Intent intent = new Intent(YLStoryContentListActivity.this, YLMusicActivity.class);
						// An empty audio list means tag mode, so the music screen is opened with
						// the SEARCH list type; otherwise it gets ALBUM.
						if(mAudioContentList == null || mAudioContentList.size() == 0){
							intent.putExtra("plType", YLPlayListEnum.SEARCH.getType());
						}else {
	                        intent.putExtra("plType", YLPlayListEnum.ALBUM.getType());
						}													

						intent.putExtra("music_avatar", url);
						startActivity(intent);
						rightToLeft();

					}else{
						// Error codes 3008 and 4001 are shown as the device-offline message; any
						// other non-zero code shows the server's own message.
						if(responseCommonBean.getErrorCode() == 3008 || responseCommonBean.getErrorCode() == 4001){
							YLToaster.showShortToast(YLStoryContentListActivity.this, getString(R.string.device_off_line));
		                }else {
		                	YLToaster.showShortToast(YLStoryContentListActivity.this, responseCommonBean.getMessage());
						}
					}
				}else {
					YLToaster.showShortToast(YLStoryContentListActivity.this, getString(R.string.request_error));
				}
			}else if(tag.equals(QUERY_DEVICE_STATUS)) {
				YLDeviceStatusBean deviceStatusBean = YLJsonParseUtil.json2Object(response.toString(), YLDeviceStatusBean.class);
				String udid = SharedPreferencesHelper.getUdId(YLStoryContentListActivity.this);
				if (deviceStatusBean != null && deviceStatusBean.getErr() == 0 && deviceStatusBean.getList() != null) {
					// The fresh status list is cached in preferences, where the click handlers,
					// receivedMsg and setCurrentPlayItem read it later.
					SharedPreferencesUtils.setDeviceStatus(YLStoryContentListActivity.this, YLJsonParseUtil.object2Json(deviceStatusBean.getList()));
					if(img_right != null){
						for(YLDeviceStatusBean.DeviceStatus deviceStatus : deviceStatusBean.getList()){
							if(deviceStatus.getUdid().equals(udid)){
								// 设备离线
						        if (deviceStatus.getOnline() == 2) {
						            if (deviceStatus.getPlaying() == 1) {
						                AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
						                animationDrawable.stop();
						            } else {
						                AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
						                animationDrawable.stop();
						            }
						        } else {
						            if (deviceStatus.getPlaying() == 1) {
						                AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
						                animationDrawable.start();
						            } else {
						                AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
						                animationDrawable.stop();
						            }
						        }
								return;
							}
						}					
					}			
				}
			}else if (tag.toString().equals(GET_SUBCATEGORY)) {
				YLTagBean tagBean = YLJsonParseUtil.json2Object(response.toString(), YLTagBean.class);
				if (tagBean == null || tagBean.getErrorCode() != 0) {
					rl_data.setVisibility(View.GONE);
					ll_no_data.setVisibility(View.VISIBLE);
					return;
				}

				// An empty but non-null tag list still shows the data view, with a count of 0.
				if (tagBean.getList() != null) {
					rl_data.setVisibility(View.VISIBLE);
					ll_no_data.setVisibility(View.GONE);
					List<YLTagContentDB> tagContentDBs = tagBean.getList();
					tv_num.setText(tagContentDBs.size() + "首");
					// The adapter gets a null audio list and the tag rows, which puts it in tag
					// mode. No play-item highlight is set here.
					adapter = new YLStoryContentListAdapter(YLStoryContentListActivity.this, null, tagContentDBs);
					listView.setAdapter(adapter);
				}else {
					rl_data.setVisibility(View.GONE);
					ll_no_data.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	@Override  
    public void onBackPressed() {  
        super.onBackPressed();  
        leftToRight();
    }
	
    /**
     * Highlights and scrolls to the row whose fid matches select_fID, only in the audio list. It
     * does nothing when no device is bound or the cached status shows it offline.
     */
    private void setCurrentPlayItem() {
    	String udid = SharedPreferencesHelper.getUdId(this);
        if (udid != null && !udid.equals("")) {
            List<YLDeviceStatusBean.DeviceStatus> deviceStatusList = YLJsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(this));
            if (deviceStatusList != null) {
                for (YLDeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                    if (udid.equals(deviceStatus.getUdid())) {
                        // 设备离线
                        if (deviceStatus.getOnline() == 2) {
                            return;
                        }
                        // A device missing from the cache, or online, falls through to the
                        // highlight search.
                        break;
                    }
                }
            }
            
            if(select_fID != -1){
                for (int i = 0; mAudioContentList != null && i < mAudioContentList.size(); i++) {
                    if (mAudioContentList.get(i).getFid() == select_fID) {
                        listView.setSelection(i);
                        adapter.setSelectedIndex(i);
                        return;
                    }
                }
            }
        }
    }
	
    View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Back closes the screen with the same left-to-right transition used by onBackPressed.
			case R.id.btn_back:
				finish();
				leftToRight();
				break;
			// The playing icon opens the music screen with isCP false, after the same bound-device
			// and offline checks used for list taps.
			case R.id.img_right:
				String udid = SharedPreferencesHelper.getUdId(YLStoryContentListActivity.this);
				if (udid != null && ! udid.equals("")) {
					List<YLDeviceStatusBean.DeviceStatus> deviceStatusList = YLJsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(YLStoryContentListActivity.this));
					if (deviceStatusList != null) {
						for(YLDeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList){
							if(udid.equals(deviceStatus.getUdid())){
								// 设备离线
						        if (deviceStatus.getOnline() == 2) {
									YLToaster.showShortToast(YLStoryContentListActivity.this, getString(R.string.device_off_line));
						            return;
						        }
								break;
							}
						}	
					}					
					
					Intent intent = new Intent(mContext, YLMusicActivity.class);
					intent.putExtra("music_avatar", url);
					intent.putExtra("isCP", false);
					startActivity(intent);
					rightToLeft();
				} else {
					YLToaster.showShortToast(mContext, "请先绑定设备");
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pending list, play and tag requests are cancelled by their tags when the screen is
		// destroyed.
		OkHttpUtils.getInstance().cancelTag(GET_AUDIO);
		OkHttpUtils.getInstance().cancelTag(GET_AUDIO_MORE);
		OkHttpUtils.getInstance().cancelTag(GET_CP);
		OkHttpUtils.getInstance().cancelTag(GET_SUBCATEGORY);
	}	

}
