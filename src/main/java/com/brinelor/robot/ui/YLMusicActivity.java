/*
 * Drives a music player screen that plays either on the phone, through the bound MusicPlayService,
 * or on a paired device chosen by udid, through HTTP commands and push messages. select_udid picks
 * the mode: an empty string means phone playback, and almost every control branches on that test.
 * onCreate and initView bind the service, request device info and, when a play list type was
 * passed in, the first page of the play list; onResume then queries device status. Every HTTP call
 * goes through the shared okCallBack, which routes each response by its tag string and updates
 * playIndex, mPlayerList, the paging counters and the play and favorite icons.
 */
package com.brinelor.robot.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.brinelor.robot.R;
import com.brinelor.robot.adapter.YLMusicAdapter;
import com.brinelor.robot.adapter.YLSelectDeviceAdapter;
import com.brinelor.robot.dao.YLHistoryStory;
import com.brinelor.robot.dao.YLKARDBHelper;
import com.brinelor.robot.model.YLAudioContent;
import com.brinelor.robot.model.YLDeviceInfoBean;
import com.brinelor.robot.model.YLDeviceStatusBean;
import com.brinelor.robot.model.YLMusicStatus;
import com.brinelor.robot.model.YLOperateBean;
import com.brinelor.robot.model.YLPlayerItem;
import com.brinelor.robot.model.YLPlayerList;
import com.brinelor.robot.model.YLPlayerListBean;
import com.brinelor.robot.model.YLPlayerStatusBean;
import com.brinelor.robot.model.YLResponseCommonBean;
import com.brinelor.robot.model.YLSelectStoryData;
import com.brinelor.robot.util.YLComparatorMusic;
import com.brinelor.robot.util.YLDialogUtils;
import com.brinelor.robot.util.YLImageLoaderUtils;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.view.YLArcSeekBar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unisound.lib.push.CommonPushManager;
import com.unisound.unikar.karlibrary.interf.MusicPlayListener;
import com.unisound.unikar.karlibrary.model.DeviceUniqueInfo;
import com.unisound.unikar.karlibrary.model.MusicCommonInfo;
import com.unisound.unikar.karlibrary.model.MusicPlayData;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.service.MusicPlayService;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLMusicActivity extends YLBaseActivity {
    /**
     * Request tags. Each HTTP call carries one, okCallBack branches on it, OkHttpUtils.cancelTag
     * cancels pending calls by it, and onBefore uses it to decide whether a loading dialog is
     * shown.
     */
    private final String QUERY_DEVICE_STATUS = "query_device_status";
    private final String OPERATE_MUSIC = "operate_music";
    private final String ADD_FAVORITE = "add_favorite";
    private final String DELETE_FAVORITE = "delete_favorite";
    private final String DEVICEINFO = "device_info";
    private final String GET_MUSIC_LIST = "get_music_list";
    private final String GET_MORE_MUSIC_LIST = "get_more_music_list";
    private final String GET_LAST_MUSIC_LIST = "get_last_music_list";
    /**
     * Tag of the jumpToPlay request. onResponse has no branch for it, so only the dialog handling
     * in onBefore and onAfter applies to it.
     */
    private final String GET_CP = "get_cp";
    private TextView text_title;
    private ImageView iv_icon;
    private ImageView mIconMusicStop;
    private ImageView iv_fav;
    private YLArcSeekBar mArcSeekBar;
    private Animation operatingAnim;
    private LinearLayout btn_back;
    private String music_avatar;
    private YLAudioContent mAudioContent;
    /**
     * Whether the screen shows the playing state. The pause button flips it, and device status
     * responses, push messages and service callbacks overwrite it. showMusicPop reads it to start
     * or stop the list's playing animation.
     */
    private boolean isPlay = true;

    /**
     * Device picker popup. It is rebuilt on every showSelectPop, and dismissSelectPop closes it
     * and applies the choice.
     */
    PopupWindow mSelectPopBottom;

    PopupWindow mMusicPopBottom;
    ListView mLvMusic;
    ImageView iv_play;
    private YLMusicAdapter mAdapter;
    TextView mTvTitle;
    XRefreshView mRefreshView;
    private List<YLDeviceInfoBean.DeviceInfo> mDevInfoList;
    /**
     * Last item a 1003 push reported for select_udid. It starts as a fresh instance because the
     * three list responses and showMusicPop call getIndex on it without a null check. operateFav
     * prefers it over the list item whenever its file id is non-zero.
     */
    private YLPlayerItem mPlayerItem = new YLPlayerItem();
    /**
     * Command last passed to operateMusic. The OPERATE_MUSIC response reads it to pick its toast
     * and index change. A single field holds it, so when commands overlap, every response reads
     * the latest command.
     */
    private int operateType = 0;
    /**
     * Position of the current entry in mPlayerList's playing list. Results of indexOf can leave it
     * at -1, which every selection step checks before use. Playback paths clamp it into the list
     * bounds.
     */
    private int playIndex = 0;
    /**
     * From the isCP extra, defaulting to true. When a device is online but its playing flag is not
     * 1, the QUERY_DEVICE_STATUS branch shows the playing state only if this is set.
     */
    private boolean isCP = true;
    /**
     * Target of playback: "" selects phone playback through the local service, and any other value
     * is the udid that commands and list requests address. getMusicList refuses to load unless
     * this equals the stored udid.
     */
    public String select_udid = "";

    /**
     * Current play list. In phone mode onCreate seeds it with one item; list responses replace or
     * extend its playing list.
     */
    private YLPlayerList mPlayerList;
    private YLPlayerList.PlayingItemVO mPlayItem;
    /**
     * List object the list responses last handed to mPlayerList. The more and earlier page
     * responses add items to this same list and sort it again.
     */
    List<YLPlayerList.PlayingItemVO> mPlayList;
    /**
     * Play list type per udid, stored as a string. getMusicList parses the entry for the current
     * udid and falls back to type 1 when it is absent or not a number. 1008 pushes update it.
     */
    private Map<String, String> mPlType = new HashMap<>();
    /**
     * Play list type from the plType extra, -1 when none was given. Any other value triggers a
     * first page load in initView and changes how the first 1008 push is handled.
     */
    private int playListType = -1;
    /**
     * Passed unchanged to every list request. initView sets it to 0, and nothing else in this
     * class assigns it.
     */
    private int cts = 0;
    /**
     * Items per page of the play list; the page of the current index is worked out with it too.
     */
    private int pageSize = 30;
    /**
     * Next page to load when scrolling forward. It goes up by one only when a first or later page
     * response brings at least one item; a 1008 push resets it to the page that holds the current
     * item.
     */
    private int mPageNo = 0;
    /**
     * Next earlier page for pull-to-refresh; -1 means there is none. Every reset of mPageNo is
     * followed by lastNo = mPageNo - 1, so loading starts at page p and can go back to p - 1 down
     * to 0.
     */
    private int lastNo = mPageNo - 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.yl_activity_music, null);
        // rl_body is looked up only after super.onCreate has run; the music layout is inflated and
        // added into it at full size.
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);

        setTitle("");
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);

        // Extras: isCP defaults to true, plType to -1 and isCollection to false. isCollection is
        // used only as the favorite flag of the single item built below.
        isCP = getIntent().getBooleanExtra("isCP", true);
        playListType = getIntent().getIntExtra("plType", -1);
        boolean isCollection = getIntent().getBooleanExtra("isCollection", false);
        mPageNo = 0;
        lastNo = mPageNo - 1;
        // Records the passed type for the currently stored udid, so getMusicList requests that
        // type instead of its default of 1.
        if (playListType != -1) {
            mPlType.put(SharedPreferencesHelper.getUdId(this), String.valueOf(playListType));
        }

        music_avatar = getIntent().getStringExtra("music_avatar");
        mAudioContent = (YLAudioContent) getIntent().getSerializableExtra("YLAudioContent");

        // Without audio content the screen targets the stored device. It sends a status 1 message
        // for that udid over push. Integer.parseInt throws NumberFormatException if the stored
        // account id is not a decimal number.
        if (mAudioContent == null) {
            select_udid = SharedPreferencesHelper.getUdId(this);
            YLPlayerStatusBean playerStatus = new YLPlayerStatusBean();
            playerStatus.setUploadPlayerStatus(new YLPlayerStatusBean.PlayerStatus());
            playerStatus.getUploadPlayerStatus().setKa(Integer.parseInt(SharedPreferencesHelper.getAccountId(this)));
            playerStatus.getUploadPlayerStatus().setStatus(1);
            playerStatus.getUploadPlayerStatus().setUdid(select_udid);
            CommonPushManager.getInstance().sendMessage(YLJsonParseUtil.object2Json(playerStatus.getUploadPlayerStatus()));
        } else {
            // With audio content the screen plays on the phone. It builds a one-item list from the
            // content, and onServiceConnected starts that item at index 0 once the service binds.
            mPlayerList = new YLPlayerList();
            mPlayerList.setPlayingList(new ArrayList<YLPlayerList.PlayingItemVO>());
            YLPlayerList.PlayingItemVO playingItemVO = new YLPlayerList.PlayingItemVO();
            playingItemVO.setName(mAudioContent.getN());
            playingItemVO.setId(mAudioContent.getFid());
            playingItemVO.setArtist(mAudioContent.getArtist());
            playingItemVO.setFa(isCollection);
            mPlayerList.getPlayingList().add(playingItemVO);
            select_udid = "";
            playIndex = 0;
        }

        initView();
    }


    private void initView() {
        ImageView img_right = (ImageView) findViewById(R.id.img_right);
        img_right.setVisibility(View.VISIBLE);
        img_right.setImageResource(R.drawable.yl_icon_list);
        text_title = (TextView) findViewById(R.id.text_title);
        setTextMarquee(text_title);
        mIconMusicStop = (ImageView) findViewById(R.id.icon_music_stop);
        iv_fav = (ImageView) findViewById(R.id.iv_fav);
        // Sets the favorite icon from the item at playIndex, but only if that index lies inside
        // the list. In device mode the list is still null here, so the icon keeps its layout
        // default.
        if (mPlayerList != null && mPlayerList.getPlayingList() != null && mPlayerList.getPlayingList().size() > playIndex) {
            if (mPlayerList.getPlayingList().get(playIndex).isFa()) {
                iv_fav.setImageResource(R.drawable.yl_icon_music_fav_select);
            } else {
                iv_fav.setImageResource(R.drawable.yl_icon_music_fav);
            }
        }
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        // The cover is loaded only when an avatar URL was passed; otherwise iv_icon keeps its
        // layout image.
        if (music_avatar != null)
            YLImageLoaderUtils.getInstance().getImgFromNetByUrl(music_avatar, iv_icon, R.drawable.yl_im_music_cover);

        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.yl_rotate_anim);
        // A linear interpolator keeps the cover's rotation at a constant speed with no easing at
        // each cycle.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        mArcSeekBar = (YLArcSeekBar) findViewById(R.id.seekArc);

        mArcSeekBar.setProgress(100);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mArcSeekBar.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // The arc bar is made twice the screen width, and its progress is set to 100. Its change
        // listener below has empty callbacks, so dragging it sends nothing.
        params.width = width * 2;
        mArcSeekBar.setLayoutParams(params);

        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        img_right.setOnClickListener(this);
        iv_fav.setOnClickListener(this);
        findViewById(R.id.iv_play_type).setOnClickListener(this);

        findViewById(R.id.icon_music_vol_small).setOnClickListener(this);
        findViewById(R.id.icon_music_vol_big).setOnClickListener(this);
        findViewById(R.id.icon_music_prev).setOnClickListener(this);
        findViewById(R.id.icon_music_next).setOnClickListener(this);
        mIconMusicStop.setOnClickListener(this);
        mArcSeekBar.setOnSeekArcChangeListener(new YLArcSeekBar.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(YLArcSeekBar arcSeekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(YLArcSeekBar arcSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(YLArcSeekBar arcSeekBar) {

            }

        });
        // Order of startup work: bind and start the service, request device names, then fetch page
        // 0 only when a list type was given. In phone mode that fetch returns at once, because
        // select_udid is "" and getMusicList then has no matching udid.
        cts = 0;
        bindMusicServer();
        getDeviceInfo();
        if (playListType != -1) {
            mPageNo = 0;
            lastNo = mPageNo - 1;
            getMusicList(GET_MUSIC_LIST, mPageNo);
        }
    }


    /**
     * A MARQUEE ellipsis only scrolls on a single-line view that is selected or focused, so all of
     * these are set. Callers set text_title as selected again after each title change.
     */
    private void setTextMarquee(TextView textView) {
        if (textView != null) {
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setSingleLine(true);
            textView.setSelected(true);
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
        }
    }

    //start and bind the music play service
    private void bindMusicServer() {
        // The service is started as well as bound. Under Android's service rules it therefore
        // keeps running after unbindService until it is stopped; onDestroy calls stop() before
        // unbinding.
        Intent bindIntent = new Intent(getApplicationContext(), MusicPlayService.class);
        startService(bindIntent);
        bindService(bindIntent, serviceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes device state on each return to the screen and re-attaches this activity's
        // listener, since the service may have been given another listener while the screen was
        // away.
        queryDeviceStatus();
        if (mMusicPlayService != null) {
            mMusicPlayService.setOnMusicPlayListener(mPlayListener);
        }
    }

    /**
     * Phone mode drives the local service or the AudioManager directly. Device mode sends
     * operateMusic codes: 1 next, 2 previous, 3 volume up, 4 volume down, 5 play, 6 pause.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                leftToRight();
                break;
            case R.id.img_right:
                showMusicPop(v);
                break;
            case R.id.iv_play_type:
                showSelectPop(v);
                break;
            case R.id.iv_fav:
                // Favors the list item at playIndex when the index is valid; otherwise operateFav
                // receives null and can only act on mPlayerItem.
                if (mPlayerList != null && mPlayerList.getPlayingList() != null && playIndex >= 0 && mPlayerList.getPlayingList().size() > playIndex) {
                    operateFav(mPlayerList.getPlayingList().get(playIndex));
                } else {
                    operateFav(null);
                }

                break;
            case R.id.icon_music_vol_small:
                if (select_udid.equals("")) {
                    AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    //获取当前音量
                    int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Lowers the phone's music volume by one step and clamps at 0; flag 0 changes
                    // it without showing the system volume UI.
                    volume--;
                    if (volume < 0) {
                        volume = 0;
                    }
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                } else {
                    operateMusic(4);
                }

                break;
            case R.id.icon_music_vol_big:
                if (select_udid.equals("")) {
                    AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    //获取当前音量
                    int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Raises the volume by one step and caps it at the stream maximum; for
                    // example, at 15 of 15 it stays at 15.
                    volume++;
                    //获取最大音量
                    int maxVolume = mAudioManager
                            .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    if (volume > maxVolume) {
                        volume = maxVolume;
                    }
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                } else {
                    operateMusic(3);
                }

                break;
            case R.id.icon_music_prev:
                if (select_udid.equals("")) {
                    if (mMusicPlayService != null) {
                        mMusicPlayService.playPrevious();
                    }
                } else {
                    operateMusic(2);
                }

                break;
            case R.id.icon_music_next:
                if (select_udid.equals("")) {
                    if (mMusicPlayService != null) {
                        mMusicPlayService.playNext();
                    }
                } else {
                    operateMusic(1);
                }

                break;
            case R.id.icon_music_stop:
                // The icon and cover animation change right away, before any result. In device
                // mode a later status query or push can switch them back.
                if (isPlay) {
                    if (select_udid.equals("")) {
                        if (mMusicPlayService != null) {
                            mMusicPlayService.pause();
                        }
                    } else {
                        operateMusic(6);
                    }
                    mIconMusicStop.setImageResource(R.drawable.yl_icon_music_stop_selector);
                    iv_icon.clearAnimation();
                } else {
                    if (select_udid.equals("")) {
                        if (mMusicPlayService != null) {
                            mMusicPlayService.play();
                        }
                    } else {
                        operateMusic(5);
                    }
                    mIconMusicStop.setImageResource(R.drawable.yl_icon_music_start_selector);
                    if (operatingAnim != null) {
                        iv_icon.startAnimation(operatingAnim);
                    }
                }
                isPlay = !isPlay;
                break;
            default:
                break;
        }
    }


    /**
     * Builds the device picker from mDevInfoList. If device info has not arrived yet, it falls
     * back to a list holding only the phone entry, whose udid is "".
     */
    private void showSelectPop(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.yl_dialog_select_device, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        ListView lv_device = (ListView) view.findViewById(R.id.lv_device);

        if (mDevInfoList == null) {
            mDevInfoList = new ArrayList<>();
            YLDeviceInfoBean.DeviceInfo phone = new YLDeviceInfoBean.DeviceInfo();
            phone.setNickName("手机播放");
            phone.setUdid("");
            mDevInfoList.add(0, phone);
        }
        lv_device.setAdapter(new YLSelectDeviceAdapter(this, mDevInfoList));

        mSelectPopBottom = new PopupWindow(view);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectPopBottom.dismiss();
            }
        });
        // Any touch on the popup's root view closes it, so taps outside the list dismiss it too.
        // The transparent background lets the window receive outside touches.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSelectPopBottom.dismiss();
                return true;
            }
        });
        mSelectPopBottom.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mSelectPopBottom.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mSelectPopBottom.setTouchable(true);
        mSelectPopBottom.setFocusable(true);
        mSelectPopBottom.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mSelectPopBottom.setBackgroundDrawable(dw);
        mSelectPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        mSelectPopBottom.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * Applies the device chosen in the picker. For the phone (select_udid "") it plays playIndex
     * locally. For a device it pauses the local service, stores the udid as the current device and
     * sends status 1 for it, the same message onCreate sends.
     */
    public void dismissSelectPop() {
        if (mSelectPopBottom != null) {
            mSelectPopBottom.dismiss();
        }
        if (select_udid.equals("")) {
            playMusic(playIndex);
        } else {
            if (mMusicPlayService != null) {
                mMusicPlayService.pause();
            }
            SharedPreferencesHelper.setUdId(this, select_udid);
            YLPlayerStatusBean playerStatus = new YLPlayerStatusBean();
            playerStatus.setUploadPlayerStatus(new YLPlayerStatusBean.PlayerStatus());
            playerStatus.getUploadPlayerStatus().setKa(Integer.parseInt(SharedPreferencesHelper.getAccountId(this)));
            playerStatus.getUploadPlayerStatus().setStatus(1);
            playerStatus.getUploadPlayerStatus().setUdid(select_udid);
            CommonPushManager.getInstance().sendMessage(YLJsonParseUtil.object2Json(playerStatus.getUploadPlayerStatus()));
        }
    }

    /**
     * Toggles the favorite state of the current track. The device-reported mPlayerItem wins when
     * its file id is non-zero; otherwise the given list item is used. With no stored udid it only
     * shows a toast. mPlayItem is saved first so the response can update the matching list entry.
     */
    public void operateFav(YLPlayerList.PlayingItemVO playItem) {
        String udid = SharedPreferencesHelper.getUdId(this);
        mPlayItem = playItem;
        MusicCommonInfo musicCommonInfo = new MusicCommonInfo();
        if (mPlayerItem != null && mPlayerItem.getFileID() != 0) {
            musicCommonInfo.setfID(mPlayerItem.getFileID());
            musicCommonInfo.setName(mPlayerItem.getName());
        } else if (playItem != null) {
            musicCommonInfo.setfID(playItem.getId());
            musicCommonInfo.setName(playItem.getName());
        }
        musicCommonInfo.setType("tb");
        musicCommonInfo.setUid(udid);
        musicCommonInfo.setRp("");
        musicCommonInfo.setUserType(1);
        if (TextUtils.isEmpty(udid)) {
            YLToaster.showShortToast(this, "请先绑定设备");
        } else {
            if (mPlayerItem != null && mPlayerItem.getFileID() != 0) {


                if (mPlayerItem.isFa()) {
                    HttpUtils.deleteFavorite(this, DELETE_FAVORITE, musicCommonInfo, okCallBack);
                } else {
                    HttpUtils.addFavorite(this, ADD_FAVORITE, musicCommonInfo, okCallBack);
                }
            } else if (playItem != null) {


                if (playItem.isFa()) {
                    HttpUtils.deleteFavorite(this, DELETE_FAVORITE, musicCommonInfo, okCallBack);
                } else {
                    HttpUtils.addFavorite(this, ADD_FAVORITE, musicCommonInfo, okCallBack);
                }
            }
        }

    }

    /**
     * A negative pos keeps the current playIndex; any other pos becomes the new playIndex. In
     * phone mode the whole list is queued; in device mode only this item is sent. An open list
     * popup closes afterward.
     */
    public void play(YLPlayerList.PlayingItemVO playItem, int pos) {
        mPlayItem = playItem;
        if (pos < 0) {
            pos = playIndex;
        } else {
            playIndex = pos;
        }
        if (select_udid.equals("")) {
            playMusic(pos);
        } else {
            playMusic(playItem);
        }
        if (mMusicPopBottom != null && mMusicPopBottom.isShowing()) {
            mMusicPopBottom.dismiss();
        }
    }

    /**
     * Runs only when judgeClikFast reports no rapid repeat. It calls the two-argument play
     * overload with the item's id and artist, then asks the server to jump the stored device to
     * this item, using the item's own index. The request is tagged GET_CP.
     */
    public void playMusic(YLPlayerList.PlayingItemVO playItem) {
        if (!judgeClikFast()) {
            play(playItem.getId(), playItem.getArtist());
            String udid = SharedPreferencesHelper.getUdId(this);
            MusicCommonInfo musicCommonInfo = new MusicCommonInfo();
            musicCommonInfo.setfID(playItem.getId());
            musicCommonInfo.setName(playItem.getName());
            musicCommonInfo.setType("tb");
            musicCommonInfo.setUid(udid);
            musicCommonInfo.setRp("");
            musicCommonInfo.setUserType(1);
            HttpUtils.jumpToPlay(this, musicCommonInfo, udid, playItem.getIndex(), GET_CP, okCallBack);
        }
    }

    /**
     * Builds the udid list from stored preferences. When that list is missing or empty, it uses
     * the single current udid and app key. mDevInfoList is emptied before the batches go out, and
     * each batch response appends its devices to it.
     */
    private void getDeviceInfo() {
        List<DeviceUniqueInfo> deviceUniqueInfos = YLJsonParseUtil.json2DeviceUniqueInfoArray(SharedPreferencesUtils.getUserUdid(this));
        if (deviceUniqueInfos == null || deviceUniqueInfos.size() == 0) {
            if (deviceUniqueInfos == null) {
                deviceUniqueInfos = new ArrayList<>();
            }
            DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
            deviceUniqueInfo.setUdid(SharedPreferencesHelper.getUdId(this));
            deviceUniqueInfo.setdAppkey(SharedPreferencesHelper.getDeviceAppkey(this));
            deviceUniqueInfos.add(deviceUniqueInfo);
        }
        if (deviceUniqueInfos != null && deviceUniqueInfos.size() != 0) {
            // Device ids go to the server in batches of up to 100. For example, 150 ids give count
            // = (150 - 1) / 100 + 1 = 2, sent as batches of 100 and 50.
            int count = (deviceUniqueInfos.size() - 1) / 100 + 1;
            if (mDevInfoList != null) {
                mDevInfoList.clear();
            }

            for (int i = 0; i < count; i++) {
                List<DeviceUniqueInfo> deviceUniqueInfos_item = new ArrayList<>();
                // Takes the slice [i * 100, min(i * 100 + 100, size)); in the existing example,
                // batch 1 holds indices 100 to 149.
                for (int j = 0; j < 100 && i * 100 + j < deviceUniqueInfos.size(); j++) {
                    deviceUniqueInfos_item.add(deviceUniqueInfos.get(i * 100 + j));
                }
                HttpUtils.getDeviceInfoNew(this, DEVICEINFO, deviceUniqueInfos_item, okCallBack);
            }
        }

    }

    /**
     * Shows the play list popup. Pull-to-refresh for earlier pages is enabled only once mPageNo is
     * above 0. Load-more stays enabled until a response reports the list finished.
     */
    private void showMusicPop(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.yl_dialog_music_list, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvTitle.setText(Html.fromHtml("<font color=#000000>播放列表</font>"));

        iv_play = (ImageView) view.findViewById(R.id.iv_play);
        iv_play.setImageResource(R.drawable.yl_music_playing);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_play.getDrawable();
        if (isPlay) {
            animationDrawable.start();
        } else {
            animationDrawable.stop();
        }

        mLvMusic = (ListView) view.findViewById(R.id.lv_music);
        mRefreshView = (XRefreshView) view.findViewById(R.id.custom_view);
        if (mPageNo > 0) {
            mRefreshView.setPullRefreshEnable(true);
        } else {
            mRefreshView.setPullRefreshEnable(false);
        }
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);


        mRefreshView.setAutoRefresh(false);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A pull only loads when an earlier page exists (lastNo >= 0); otherwise it just
                // stops the refresh spinner.
                if (lastNo >= 0) {
                    getMusicList(GET_LAST_MUSIC_LIST, lastNo);
                } else {
                    mRefreshView.stopRefresh();
                }
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                getMusicList(GET_MORE_MUSIC_LIST, mPageNo);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
            }
        });
        if (mPlayerList != null && mPlayerList.getPlayingList() != null) {
            mAdapter = new YLMusicAdapter(this, mPlayerList.getPlayingList());
            // In device mode the current row is found by matching the device-reported index
            // through PlayingItemVO equality on a probe item that carries only that index. A miss
            // gives -1, and then no row is selected.
            if (!select_udid.equals("")) {
                YLPlayerList.PlayingItemVO current_item = new YLPlayerList.PlayingItemVO();
                current_item.setIndex(mPlayerItem.getIndex());
                playIndex = mPlayerList.getPlayingList().indexOf(current_item);
                if (playIndex >= mPlayerList.getPlayingList().size()) {
                    playIndex = mPlayerList.getPlayingList().size() - 1;
                }
            }
            mLvMusic.setAdapter(mAdapter);
            if (playIndex >= 0) {
                mAdapter.setSelectedIndex(playIndex);
                mLvMusic.setSelection(playIndex);
            }
            // Title shows the number of loaded entries, which grows with each page that arrives.
            mTvTitle.setText(Html.fromHtml("<font color=#000000>播放列表（</font><font color=#00b7ee>" + mPlayerList.getPlayingList().size() + "首</font><font color=#000000>）：</font> "));
        }
        mMusicPopBottom = new PopupWindow(view);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMusicPopBottom.dismiss();
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mMusicPopBottom.dismiss();
                return true;
            }
        });
        mMusicPopBottom.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mMusicPopBottom.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mMusicPopBottom.setTouchable(true);
        mMusicPopBottom.setFocusable(true);
        mMusicPopBottom.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mMusicPopBottom.setBackgroundDrawable(dw);
        mMusicPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        mMusicPopBottom.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // The popup opens first; when no entries are loaded yet it resets paging to page 0 and
        // fetches it, and the response fills the open list.
        if (mPlayerList == null || mPlayerList.getPlayingList() == null || mPlayerList.getPlayingList().size() == 0) {
            mPageNo = 0;
            lastNo = mPageNo - 1;
            getMusicList(GET_MUSIC_LIST, mPageNo);
        }
    }

    /**
     * Requests one page of the play list for the stored device. It returns early when the stored
     * udid is empty or differs from select_udid, so phone mode never loads pages. A load-more that
     * stops here has its spinner stopped.
     */
    private void getMusicList(String tag, int page_no) {
        String udid = SharedPreferencesHelper.getUdId(this);
        if (udid == null || udid.equals("")) {
            if (tag.equals(GET_MORE_MUSIC_LIST)) {
                if (mRefreshView != null) {
                    mRefreshView.stopLoadMore();
                }
            }
            return;
        } else if (!udid.equals(select_udid)) {
            if (tag.equals(GET_MORE_MUSIC_LIST)) {
                if (mRefreshView != null) {
                    mRefreshView.stopLoadMore();
                }
            }
            return;
        }
        MusicCommonInfo musicCommonInfo = new MusicCommonInfo();
        musicCommonInfo.setUid(udid);
        musicCommonInfo.setRp("");
        musicCommonInfo.setUserType(1);
        int type = 1;
        try {
            // Integer.parseInt throws on a null or non-numeric entry, and the catch then keeps
            // type 1.
            type = Integer.parseInt(mPlType.get(udid));
        } catch (Exception e) {
        }
        HttpUtils.getMusicListByTypeNew(this, musicCommonInfo, udid, type, cts, page_no, pageSize, tag, okCallBack);
    }


    /**
     * Same udid fallback as getDeviceInfo, but every device goes out in a single request with no
     * batching. The response caches statuses for receivedMsg and updates the play state.
     */
    public void queryDeviceStatus() {
        List<DeviceUniqueInfo> deviceUniqueInfos = YLJsonParseUtil.json2DeviceUniqueInfoArray(SharedPreferencesUtils.getUserUdid(this));
        if (deviceUniqueInfos == null || deviceUniqueInfos.size() == 0) {
            if (deviceUniqueInfos == null) {
                deviceUniqueInfos = new ArrayList<>();
            }
            DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
            deviceUniqueInfo.setUdid(SharedPreferencesHelper.getUdId(this));
            deviceUniqueInfo.setdAppkey(SharedPreferencesHelper.getDeviceAppkey(this));
            deviceUniqueInfos.add(deviceUniqueInfo);
        }
        if (deviceUniqueInfos != null && deviceUniqueInfos.size() != 0) {
            HttpUtils.queryDeviceStatusNew(this, deviceUniqueInfos, QUERY_DEVICE_STATUS, okCallBack);
        }
    }

    /**
     * Stores the command before the request so the response can act on it. The codes are the ones
     * assigned in onClick.
     */
    public void operateMusic(int command) {
        operateType = command;
        HttpUtils.operateMusic(this, command, OPERATE_MUSIC, okCallBack);
    }

    /**
     * Handles push messages, but only while a device is selected. It first copies the play state
     * of select_udid from the status cache written by the QUERY_DEVICE_STATUS response, then acts
     * on the message id.
     */
    @Override
    protected void receivedMsg(final String message) {
        if (select_udid != null && !select_udid.equals("")) {
            List<YLDeviceStatusBean.DeviceStatus> deviceStatusList = YLJsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(this));
            if (deviceStatusList != null) {
                for (YLDeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                    if (select_udid.equals(deviceStatus.getUdid())) {
                        // Online value 2 is handled the same way as in the status query, as not
                        // playing. Otherwise a playing flag of 1 means playing.
                        if (deviceStatus.getOnline() == 2) {
                            isPlay = false;
                            mIconMusicStop.setImageResource(R.drawable.yl_icon_music_stop_selector);
                            iv_icon.clearAnimation();
                        } else if (deviceStatus.getPlaying() == 1) {
                            isPlay = true;
                            mIconMusicStop.setImageResource(R.drawable.yl_icon_music_start_selector);
                            if (operatingAnim != null) {
                                iv_icon.startAnimation(operatingAnim);
                            }
                        } else {
                            isPlay = false;
                            mIconMusicStop.setImageResource(R.drawable.yl_icon_music_stop_selector);
                            iv_icon.clearAnimation();
                        }

                        if (iv_play != null) {
                            AnimationDrawable animationDrawable = (AnimationDrawable) iv_play.getDrawable();
                            if (animationDrawable != null) {
                                if (isPlay) {
                                    animationDrawable.start();
                                } else {
                                    animationDrawable.stop();
                                }
                            }
                        }

                    }
                }
            }

            // The id stays -1 when the message is not a JSON object or has no numeric id field;
            // such messages change nothing beyond the status refresh above.
            int id = -1;
            try {
                JsonParser parse = new JsonParser();  //创建json解析器
                JsonObject json = (JsonObject) parse.parse(message);
                id = json.get("id").getAsInt();
            } catch (Exception e) {
            }
            if (id == 1003) {//选择了节目
                YLPlayerItem temp_playerItem = YLJsonParseUtil.json2Object(message, YLPlayerItem.class);
                // Messages for another udid are ignored. mPlayerItem is then only recreated if it
                // is null.
                if (temp_playerItem != null && select_udid.equals(temp_playerItem.getUdid())) {//接收的是当前设备的消息
                    mPlayerItem = temp_playerItem;

                    //title
                    setTitle("" + mPlayerItem.getName());
                    text_title.setSelected(true);

                    //current
                    playIndex = mPlayerItem.getIndex();
                    if (mPlayerItem.isFa()) {
                        iv_fav.setImageResource(R.drawable.yl_icon_music_fav_select);
                    } else {
                        iv_fav.setImageResource(R.drawable.yl_icon_music_fav);
                    }

                    //save
                    saveHistoryStory(temp_playerItem);
                    // Stores the current program as JSON under select_program. commit() writes
                    // synchronously on the UI thread.
                    SharedPreferences preferences = getSharedPreferences("karrobot_shared", MODE_PRIVATE);
                    YLSelectStoryData selectStoryData = new YLSelectStoryData();
                    selectStoryData.setAlbum(mPlayerItem.getName());
                    selectStoryData.setSubfolder(mPlayerItem.getArtist());
                    selectStoryData.setfID(mPlayerItem.getFileID());
                    String data = YLJsonParseUtil.object2Json(selectStoryData);
                    preferences.edit().putString("select_program", data).commit();

                    //Adapter
                    if (mLvMusic != null && mAdapter != null && mMusicPopBottom != null && mMusicPopBottom.isShowing() &&
                            mPlayerList != null && mPlayerList.getPlayingList() != null) {
                        YLPlayerList.PlayingItemVO current_item = new YLPlayerList.PlayingItemVO();
                        current_item.setIndex(mPlayerItem.getIndex());
                        // Same index probe as in showMusicPop; a miss sets playIndex to -1 and
                        // skips the selection but still refreshes the rows.
                        playIndex = mPlayerList.getPlayingList().indexOf(current_item);
                        if (playIndex >= 0) {
                            mAdapter.setSelectedIndex(playIndex);
                            mLvMusic.setSelection(playIndex);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } else if (mPlayerItem == null) {
                    mPlayerItem = new YLPlayerItem();
                }
            } else if (id == 1008) {//重新更换电台列表
                // After a 500 ms delay, reloads the list for the current device from the page that
                // holds the playing item. For example, index 75 with pageSize 30 gives page 2 and
                // lastNo 1. The first push after an initial typed load only clears playListType.
                // Later pushes store the new type and cancel pending page loads first. Pushes for
                // other devices only record their type.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        YLMusicStatus musicStatus = YLJsonParseUtil.json2Object(message, YLMusicStatus.class);
                        if (musicStatus != null) {
                            if (musicStatus.getUdid().equals(SharedPreferencesHelper.getUdId(YLMusicActivity.this))) {
                                if (playListType != -1) {
                                    playListType = -1;
                                    mPageNo = 0;
                                    if (mPlayerItem != null)
                                        mPageNo = mPlayerItem.getIndex() / pageSize;
                                    getMusicList(GET_MUSIC_LIST, mPageNo);
                                } else {
                                    mPlType.put(musicStatus.getUdid(), String.valueOf(musicStatus.getPlType()));
                                    OkHttpUtils.getInstance().cancelTag(GET_MORE_MUSIC_LIST);
                                    OkHttpUtils.getInstance().cancelTag(GET_MUSIC_LIST);
                                    mPageNo = 0;
                                    if (mPlayerItem != null)
                                        mPageNo = mPlayerItem.getIndex() / pageSize;
                                    getMusicList(GET_MUSIC_LIST, mPageNo);
                                }
                                lastNo = mPageNo - 1;
                            } else {
                                mPlType.put(musicStatus.getUdid(), String.valueOf(musicStatus.getPlType()));
                            }
                        }
                    }
                }, 500);

            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending requests of these five tags; list page requests are not cancelled
        // here.
        OkHttpUtils.getInstance().cancelTag(QUERY_DEVICE_STATUS);
        OkHttpUtils.getInstance().cancelTag(OPERATE_MUSIC);
        OkHttpUtils.getInstance().cancelTag(ADD_FAVORITE);
        OkHttpUtils.getInstance().cancelTag(DELETE_FAVORITE);
        OkHttpUtils.getInstance().cancelTag(DEVICEINFO);
        // Sends status 2 for the stored udid, the counterpart of the status 1 sent on entry or on
        // choosing a device.
        YLPlayerStatusBean playerStatus = new YLPlayerStatusBean();
        playerStatus.setUploadPlayerStatus(new YLPlayerStatusBean.PlayerStatus());
        playerStatus.getUploadPlayerStatus().setKa(Integer.parseInt(SharedPreferencesHelper.getAccountId(this)));
        playerStatus.getUploadPlayerStatus().setStatus(2);
        playerStatus.getUploadPlayerStatus().setUdid(SharedPreferencesHelper.getUdId(this));
        CommonPushManager.getInstance().sendMessage(YLJsonParseUtil.object2Json(playerStatus.getUploadPlayerStatus()));
        // Stops local playback and unbinds. unbindService throws IllegalArgumentException when the
        // connection is not bound, and the empty catch absorbs it.
        try {
            if (mMusicPlayService != null)
                mMusicPlayService.stop();
            unbindService(serviceConn);
        } catch (Exception e) {

        }
    }


    //record played story
    private void saveHistoryStory(YLPlayerItem playerItem) {
        if (playerItem != null && !TextUtils.isEmpty(playerItem.getFileID() + "")) {
            YLHistoryStory historyStory = new YLHistoryStory();
            historyStory.setFid(playerItem.getFileID());
            historyStory.setArtist(playerItem.getArtist());
            historyStory.setN(playerItem.getName());
            historyStory.setIsCollection(false);
            historyStory.setModifyTime(System.currentTimeMillis());
            historyStory.setUser(SharedPreferencesHelper.getAccountId(this));
            YLKARDBHelper.newInstance(this).insertHistoryStory(historyStory);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Service callbacks for phone playback: track changes move playIndex and the title, and play
     * or pause changes switch the icons and cover animation.
     */
    private MusicPlayListener mPlayListener = new MusicPlayListener() {
        @Override
        public void onProgress(int currentPosition, int totalSize) {
        }

        @Override
        public void onMusicPlayPosition(int position) {
            // Clamps the service's position into the list: position 5 with 3 entries gives 2, and
            // -1 gives 0. The title and favorite icon then follow that entry.
            if (mPlayerList != null && mPlayerList.getPlayingList() != null) {
                playIndex = position;
                if (playIndex >= mPlayerList.getPlayingList().size()) {
                    playIndex = mPlayerList.getPlayingList().size() - 1;
                }
                if (playIndex < 0) {
                    playIndex = 0;
                }
                //title
                setTitle("" + mPlayerList.getPlayingList().get(playIndex).getName());
                text_title.setSelected(true);

                //current
                if (mPlayerList != null && mPlayerList.getPlayingList() != null && mPlayerList.getPlayingList().size() > playIndex) {
                    if (mPlayerList.getPlayingList().get(playIndex).isFa()) {
                        iv_fav.setImageResource(R.drawable.yl_icon_music_fav_select);
                    } else {
                        iv_fav.setImageResource(R.drawable.yl_icon_music_fav);
                    }
                }
            }
        }

        @Override
        public void onMusicAction(boolean isPlaying) {
            if (isPlaying) {
                isPlay = true;
                mIconMusicStop.setImageResource(R.drawable.yl_icon_music_start_selector);
                if (operatingAnim != null) {
                    iv_icon.startAnimation(operatingAnim);
                }
            } else {
                isPlay = false;
                mIconMusicStop.setImageResource(R.drawable.yl_icon_music_stop_selector);
                iv_icon.clearAnimation();
            }
        }

        @Override
        public void onMusicCancel() {
        }

        @Override
        public void onError(String msg) {
            YLToaster.showShortToast(YLMusicActivity.this, msg);
        }
    };

    /**
     * Rebuilds the service queue from the full list on each call, then plays the entry at
     * playIndex, clamped into range. Every caller passes the current playIndex, and the body reads
     * the field directly. Nothing happens until the service is bound and the list has entries.
     */
    private void playMusic(int position) {
        List<MusicPlayData> musicPlayDatas = new ArrayList<>();
        if (mMusicPlayService != null && mPlayerList != null && mPlayerList.getPlayingList() != null && mPlayerList.getPlayingList().size() > 0) {
            for (YLPlayerList.PlayingItemVO item : mPlayerList.getPlayingList()) {
                MusicPlayData musicPlayData = new MusicPlayData();
                musicPlayData.setId(item.getId());
                musicPlayData.setTitle(item.getName());
                musicPlayData.setArtist(item.getArtist());
                musicPlayDatas.add(musicPlayData);
            }
            if (playIndex >= mPlayerList.getPlayingList().size()) {
                playIndex = mPlayerList.getPlayingList().size() - 1;
            }
            if (playIndex < 0) {
                playIndex = 0;
            }
            //title
            setTitle("" + mPlayerList.getPlayingList().get(playIndex).getName());
            text_title.setSelected(true);
            mMusicPlayService.setMusicPlayDatas(musicPlayDatas);
            mMusicPlayService.playMusicId(mPlayerList.getPlayingList().get(playIndex).getId() + "", playIndex);
        }
    }


    /* Musicserver */
    public MusicPlayService mMusicPlayService;

    public ServiceConnection serviceConn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Binding is local, so the binder is cast to MusicPlayService.MusicBinder to obtain
            // the service instance.
            mMusicPlayService = ((MusicPlayService.MusicBinder) service).getService();
            if (mMusicPlayService != null) {
                mMusicPlayService.setOnMusicPlayListener(mPlayListener);
                mMusicPlayService.setPlay_one_flag(false);
                // In phone mode playback starts as soon as the service binds, at playIndex 0 as
                // set in onCreate.
                if (mAudioContent != null) {
                    playMusic(playIndex);
                }
            }
        }
    };
    long last_click_time = 0;


    /**
     * Shared by every request in this activity. The tag decides the dialog, spinner and response
     * handling.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

        @Override
        public void onBefore(Request request, Object tag) {
            // Status, device info and first-page requests run without the blocking dialog; every
            // other tag shows it.
            if (!tag.equals(QUERY_DEVICE_STATUS) && !tag.equals(DEVICEINFO) && !tag.equals(GET_MUSIC_LIST)) {
                YLDialogUtils.showDialog(YLMusicActivity.this, "");
            }
        }

        @Override
        public void onAfter(Object tag) {
            // Stops whichever spinner the tag's request started. onAfter runs whether the request
            // succeeded or failed.
            YLDialogUtils.dismissDialog();
            if (tag.equals(GET_MORE_MUSIC_LIST)) {
                if (mRefreshView != null) {
                    mRefreshView.stopLoadMore();
                }
            } else if (tag.equals(GET_LAST_MUSIC_LIST)) {
                if (mRefreshView != null) {
                    mRefreshView.stopRefresh();
                }
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            YLToaster.showShortToast(YLMusicActivity.this, getString(R.string.request_error));
        }

        @Override
        public void onResponse(Object response, Object tag) {
            // Err 0 means the command was accepted. Play and pause show no toast, since onClick
            // already updated the icons. Previous and next move playIndex locally, without waiting
            // for a push. For example, next at index 2 of 3 entries stays at 2, and previous at 0
            // stays at 0.
            if (tag.equals(OPERATE_MUSIC)) {
                YLOperateBean operateBean = YLJsonParseUtil.json2Object(response.toString(), YLOperateBean.class);
                if (operateBean != null && operateBean.getErr() == 0) {
                    if (operateType == 6) {

                    } else if (operateType == 5) {

                    } else if (operateType == 4) {//音量-
                        YLToaster.showShortToast(YLMusicActivity.this, "音量已减小");
                    } else if (operateType == 3) {//音量+
                        YLToaster.showShortToast(YLMusicActivity.this, "音量已增大");
                    } else if (operateType == 2) {//上一首
                        playIndex--;
                        if (playIndex < 0) {
                            playIndex = 0;
                        }
                        if (mPlayerList != null && mPlayerList.getPlayingList() != null && mPlayerList.getPlayingList().size() > playIndex) {
                            if (mPlayerList.getPlayingList().get(playIndex).isFa()) {
                                iv_fav.setImageResource(R.drawable.yl_icon_music_fav_select);
                            } else {
                                iv_fav.setImageResource(R.drawable.yl_icon_music_fav);
                            }
                        }
                        YLToaster.showShortToast(YLMusicActivity.this, "已切换到上一首");
                    } else if (operateType == 1) {//下一首
                        if (mPlayerList != null && mPlayerList.getPlayingList() != null) {
                            playIndex++;
                            if (playIndex >= mPlayerList.getPlayingList().size()) {
                                playIndex = mPlayerList.getPlayingList().size() - 1;
                            }
                        }
                        if (playIndex < 0) {
                            playIndex = 0;
                        }

                        if (mPlayerList != null && mPlayerList.getPlayingList() != null && mPlayerList.getPlayingList().size() > playIndex) {
                            if (mPlayerList.getPlayingList().get(playIndex).isFa()) {
                                iv_fav.setImageResource(R.drawable.yl_icon_music_fav_select);
                            } else {
                                iv_fav.setImageResource(R.drawable.yl_icon_music_fav);
                            }
                        }
                        YLToaster.showShortToast(YLMusicActivity.this, "已切换到下一首");
                    }
                } else {
                    YLToaster.showShortToast(YLMusicActivity.this, getString(R.string.request_error));
                }
            } else if (tag.equals(ADD_FAVORITE)) {
                YLResponseCommonBean responseCommonBean = YLJsonParseUtil.json2Object(response.toString(), YLResponseCommonBean.class);
                // Error code 6000 is accepted the same as 0, so the item is marked as a favorite
                // for either code.
                if (responseCommonBean != null && (responseCommonBean.getErrorCode() == 0 || responseCommonBean.getErrorCode() == 6000)) {
                    if (mPlayerItem != null) {
                        mPlayerItem.setFa(true);
                    }

                    //修改列表里面的收藏状态
                    if (mPlayerList != null && mPlayerList.getPlayingList() != null && mPlayItem != null) {
                        // Looks up the entry before changing the flag. set then puts the same
                        // object back in its own slot, and the adapter refresh shows the new icon.
                        int index = mPlayerList.getPlayingList().indexOf(mPlayItem);
                        mPlayItem.setFa(true);
                        if (index >= 0 && index < mPlayerList.getPlayingList().size()) {
                            mPlayerList.getPlayingList().set(index, mPlayItem);
                        }
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    iv_fav.setImageResource(R.drawable.yl_icon_music_fav_select);
                } else if (responseCommonBean != null) {
                    YLToaster.showShortToast(YLMusicActivity.this, responseCommonBean.getMessage());
                } else {
                    YLToaster.showShortToast(YLMusicActivity.this, getString(R.string.request_error));
                }
            } else if (tag.equals(DELETE_FAVORITE)) {
                YLResponseCommonBean responseCommonBean = YLJsonParseUtil.json2Object(response.toString(), YLResponseCommonBean.class);
                // Deletion accepts only error code 0; any other code shows the server message.
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    if (mPlayerItem != null) {
                        mPlayerItem.setFa(false);
                    }
                    //修改列表里面的收藏状态
                    if (mPlayerList != null && mPlayerList.getPlayingList() != null && mPlayItem != null) {
                        int index = mPlayerList.getPlayingList().indexOf(mPlayItem);
                        mPlayItem.setFa(false);
                        if (index >= 0 && index < mPlayerList.getPlayingList().size()) {
                            mPlayerList.getPlayingList().set(index, mPlayItem);
                        }
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    iv_fav.setImageResource(R.drawable.yl_icon_music_fav);
                } else if (responseCommonBean != null) {
                    YLToaster.showShortToast(YLMusicActivity.this, responseCommonBean.getMessage());
                } else {
                    YLToaster.showShortToast(YLMusicActivity.this, getString(R.string.request_error));
                }
            } else if (tag.equals(QUERY_DEVICE_STATUS)) {
                YLDeviceStatusBean deviceStatusBean = YLJsonParseUtil.json2Object(response.toString(), YLDeviceStatusBean.class);
                getSharedPreferences("karrobot_shared", MODE_PRIVATE);
                String udid = SharedPreferencesHelper.getUdId(YLMusicActivity.this);
                // Caches the full list for receivedMsg but updates the UI only from the current
                // stored udid's entry. Offline gives paused, playing 1 gives playing, and any
                // other value depends on isCP.
                if (deviceStatusBean != null && deviceStatusBean.getErr() == 0) {
                    if (deviceStatusBean.getList() != null) {
                        SharedPreferencesUtils.setDeviceStatus(YLMusicActivity.this, YLJsonParseUtil.object2Json(deviceStatusBean.getList()));
                        for (YLDeviceStatusBean.DeviceStatus deviceStatus : deviceStatusBean.getList()) {
                            if (deviceStatus.getUdid().equals(udid)) {
                                if (deviceStatus.getOnline() == 2) {
                                    if (!select_udid.equals("")) {
                                        // The offline toast shows only in device mode; in phone
                                        // mode the icons still change silently.
                                        YLToaster.showShortToast(YLMusicActivity.this, getString(R.string.device_off_line));
                                    }
                                    isPlay = false;
                                    mIconMusicStop.setImageResource(R.drawable.yl_icon_music_stop_selector);
                                    iv_icon.clearAnimation();
                                } else if (deviceStatus.getPlaying() != 1) {
                                    if (isCP) {
                                        isPlay = true;
                                        mIconMusicStop.setImageResource(R.drawable.yl_icon_music_start_selector);
                                        if (operatingAnim != null) {
                                            iv_icon.startAnimation(operatingAnim);
                                        }
                                    } else {
                                        isPlay = false;
                                        mIconMusicStop.setImageResource(R.drawable.yl_icon_music_stop_selector);
                                        iv_icon.clearAnimation();
                                    }

                                } else {
                                    isPlay = true;
                                    mIconMusicStop.setImageResource(R.drawable.yl_icon_music_start_selector);
                                    if (operatingAnim != null) {
                                        iv_icon.startAnimation(operatingAnim);
                                    }
                                }
                                break;
                            }
                        }
                    }
                } else {
                    if (!select_udid.equals(""))
                        YLToaster.showShortToast(YLMusicActivity.this, getString(R.string.request_error));
                }
            } else if (tag.toString().equals(DEVICEINFO)) {
                // Appends each batch's devices, adding the phone entry first when the list is
                // empty. A failed or empty response replaces the whole list with only the phone
                // entry.
                YLDeviceInfoBean deviceInfoBean = YLJsonParseUtil.json2Object(response.toString(), YLDeviceInfoBean.class);
                if (deviceInfoBean != null && deviceInfoBean.getDevInfoList() != null) {
                    if (mDevInfoList == null) {
                        mDevInfoList = new ArrayList<>();
                    }
                    if (mDevInfoList.size() == 0) {
                        YLDeviceInfoBean.DeviceInfo phone = new YLDeviceInfoBean.DeviceInfo();
                        phone.setNickName("手机播放");
                        phone.setUdid("");
                        mDevInfoList.add(0, phone);
                    }
                    mDevInfoList.addAll(deviceInfoBean.getDevInfoList());
                } else {
                    if (mDevInfoList == null) {
                        mDevInfoList = new ArrayList<>();
                    } else {
                        mDevInfoList.clear();
                    }
                    YLDeviceInfoBean.DeviceInfo phone = new YLDeviceInfoBean.DeviceInfo();
                    phone.setNickName("手机播放");
                    phone.setUdid("");
                    mDevInfoList.add(0, phone);
                }
            } else if (tag.toString().equals(GET_MUSIC_LIST)) {
                // A first page replaces the list. mPageNo grows only when the page had items.
                // Entries are sorted with YLComparatorMusic, and load-more turns off once the
                // server reports the list finished. When the popup is open a new adapter is set;
                // the current row comes from the same index probe.
                YLPlayerListBean playerListBean = YLJsonParseUtil.json2Object(response.toString(), YLPlayerListBean.class);
                if (playerListBean != null && playerListBean.getErrorCode() == 0 && playerListBean.getResult() != null) {
                    if (mPlayerList == null) {
                        mPlayerList = new YLPlayerList();
                    }
                    YLComparatorMusic comparator = new YLComparatorMusic();
                    mPlayList = playerListBean.getResult().getPlayingList();
                    if (mPlayList == null) {
                        mPlayList = new ArrayList<YLPlayerList.PlayingItemVO>();
                    }
                    // For example, loading page 2 with items moves mPageNo to 3, so the next
                    // load-more asks for page 3.
                    if (mPlayList.size() > 0) {
                        mPageNo++;
                    }
                    Collections.sort(mPlayList, comparator);
                    mPlayerList.setPlayingList(mPlayList);
                    mPlayerList.setFinished(playerListBean.getResult().isFinished());
                    if (playerListBean.getResult().isFinished()) {
                        if (mRefreshView != null) {
                            mRefreshView.setPullLoadEnable(false);
                        }
                    }
                    YLPlayerList.PlayingItemVO current_item = new YLPlayerList.PlayingItemVO();
                    current_item.setIndex(mPlayerItem.getIndex());
                    playIndex = mPlayList.indexOf(current_item);

                    if (mLvMusic != null && mMusicPopBottom != null && mMusicPopBottom.isShowing() &&
                            mPlayerList != null && mPlayerList.getPlayingList() != null) {

                        mAdapter = new YLMusicAdapter(YLMusicActivity.this, mPlayerList.getPlayingList());
                        mLvMusic.setAdapter(mAdapter);
                        if (playIndex >= 0) {
                            mAdapter.setSelectedIndex(playIndex);
                            mLvMusic.setSelection(playIndex);
                        }
                        if (mTvTitle != null) {
                            mTvTitle.setText(Html.fromHtml("<font color=#000000>播放列表（</font><font color=#00b7ee>" + mPlayerList.getPlayingList().size() + "首</font><font color=#000000>）：</font> "));
                        }
                    }
                }
            } else if (tag.toString().equals(GET_MORE_MUSIC_LIST)) {
                // A later page is appended to mPlayList and the whole list sorted again. The
                // existing adapter is refreshed in place when it is still bound to that list.
                YLPlayerListBean playerListBean = YLJsonParseUtil.json2Object(response.toString(), YLPlayerListBean.class);
                if (playerListBean != null && playerListBean.getErrorCode() == 0 && playerListBean.getResult() != null) {
                    if (mPlayerList == null) {
                        mPlayerList = new YLPlayerList();
                    }

                    YLComparatorMusic comparator = new YLComparatorMusic();
                    List<YLPlayerList.PlayingItemVO> music_list = playerListBean.getResult().getPlayingList();
                    if (music_list == null) {
                        music_list = new ArrayList<YLPlayerList.PlayingItemVO>();
                    }
                    if (music_list.size() > 0) {
                        mPageNo++;
                    }
                    if (mPlayList == null) {
                        mPlayList = new ArrayList<YLPlayerList.PlayingItemVO>();
                    }
                    if (music_list != null) {
                        mPlayList.addAll(music_list);
                    }
                    Collections.sort(mPlayList, comparator);
                    mPlayerList.setPlayingList(mPlayList);
                    mPlayerList.setFinished(playerListBean.getResult().isFinished());
                    if (playerListBean.getResult().isFinished()) {
                        if (mRefreshView != null) {
                            mRefreshView.setPullLoadEnable(false);
                        }
                    }

                    YLPlayerList.PlayingItemVO current_item = new YLPlayerList.PlayingItemVO();
                    current_item.setIndex(mPlayerItem.getIndex());
                    playIndex = mPlayList.indexOf(current_item);

                    if (mLvMusic != null && mMusicPopBottom != null && mMusicPopBottom.isShowing() &&
                            mPlayerList != null && mPlayerList.getPlayingList() != null) {

                        if (mAdapter == null) {
                            mAdapter = new YLMusicAdapter(YLMusicActivity.this, mPlayerList.getPlayingList());
                            mLvMusic.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }

                        if (playIndex >= 0) {
                            mAdapter.setSelectedIndex(playIndex);
                        }
                        if (mTvTitle != null) {
                            mTvTitle.setText(Html.fromHtml("<font color=#000000>播放列表（</font><font color=#00b7ee>" + mPlayerList.getPlayingList().size() + "首</font><font color=#000000>）：</font> "));
                        }
                    }
                }
            } else if (tag.toString().equals(GET_LAST_MUSIC_LIST)) {
                // An earlier page is appended and sorted just like a later one. lastNo drops by
                // one per non-empty page. For example, from lastNo 1 a pull loads page 1 and
                // leaves 0, the next loads page 0 and leaves -1, and pull-to-refresh then turns
                // off.
                YLPlayerListBean playerListBean = YLJsonParseUtil.json2Object(response.toString(), YLPlayerListBean.class);
                if (playerListBean != null && playerListBean.getErrorCode() == 0 && playerListBean.getResult() != null) {
                    if (mPlayerList == null) {
                        mPlayerList = new YLPlayerList();
                    }
                    YLComparatorMusic comparator = new YLComparatorMusic();
                    List<YLPlayerList.PlayingItemVO> music_list = playerListBean.getResult().getPlayingList();
                    if (music_list == null) {
                        music_list = new ArrayList<YLPlayerList.PlayingItemVO>();
                    }
                    if (music_list.size() > 0) {
                        lastNo--;
                    }
                    if (mPlayList == null) {
                        mPlayList = new ArrayList<YLPlayerList.PlayingItemVO>();
                    }
                    if (music_list != null) {
                        mPlayList.addAll(music_list);
                    }
                    Collections.sort(mPlayList, comparator);
                    mPlayerList.setPlayingList(mPlayList);
                    if (lastNo < 0) {
                        if (mRefreshView != null) {
                            mRefreshView.setPullRefreshEnable(false);
                        }
                    }

                    YLPlayerList.PlayingItemVO current_item = new YLPlayerList.PlayingItemVO();
                    current_item.setIndex(mPlayerItem.getIndex());
                    playIndex = mPlayList.indexOf(current_item);

                    if (mLvMusic != null && mMusicPopBottom != null && mMusicPopBottom.isShowing() &&
                            mPlayerList != null && mPlayerList.getPlayingList() != null) {

                        if (mAdapter == null) {
                            mAdapter = new YLMusicAdapter(YLMusicActivity.this, mPlayerList.getPlayingList());
                            mLvMusic.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }

                        if (playIndex >= 0) {
                            mAdapter.setSelectedIndex(playIndex);
                        }
                        if (mTvTitle != null) {
                            mTvTitle.setText(Html.fromHtml("<font color=#000000>播放列表（</font><font color=#00b7ee>" + mPlayerList.getPlayingList().size() + "首</font><font color=#000000>）：</font> "));
                        }
                    }
                }
            }
        }
    };

}
