/*
 * Shows the subcategories of one story album as a list, first from rows cached in the local
 * database and then from a server tag-list request that replaces the list and rewrites the cache.
 * Both sources pass through sortContentList, which orders entries by position, before a new
 * StorySortAdapter is set on the ListView. One shared okCallBack handles both the tag-list reply
 * and a device-status reply and tells them apart by request tag. The status reply is saved to
 * preferences and drives the play animation on img_right, and receivedMsg also reads those saved
 * statuses. Tapping a row opens the content list for that subcategory, and the right icon opens
 * the music screen once a device is bound.
 */
package com.brinelor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.adapter.YLBaseViewHolderAdapter;
import com.brinelor.robot.dao.YLKARDBHelper;
import com.brinelor.robot.dao.YLTagContentDB;
import com.brinelor.robot.model.YLDeviceStatusBean;
import com.brinelor.robot.model.YLTagBean;
import com.brinelor.robot.util.YLImageLoaderUtils;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.view.YLRoundCornerImageView;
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

public class YLStorySortListActivity extends YLBaseActivity {
    private Context mContext;
    private ListView listView;
    private TextView text_title;

    private StorySortAdapter mAdapter;

    private LinearLayout btn_back;

    /**
     * Parent album name from the intent. It keys the cache query, the server request, the title
     * and the parentName written into stored rows.
     */
    private String album;
    /**
     * Tag type sent with the server request.
     */
    private String type;
    private ImageView img_right;
    String TAG = YLStorySortListActivity.class.getSimpleName();
    /**
     * Request tags. okCallBack compares a reply's tag with these to pick a handler, and onDestroy
     * and onPause cancel requests by them.
     */
    private final String GET_SUBCATEGORY = "get_subcategory";
    private final String QUERY_DEVICE_STATUS = "query_device_status";


    /**
     * Entries currently shown. The cache query replaces this list, and then the server list does;
     * sortContentList reorders it in place.
     */
    private List<YLTagContentDB> mTagContentDBs = new ArrayList<YLTagContentDB>();
    private final int HANDLER_LOAD_AFTER = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the base activity's rl_body container rather than set as the
        // content view.
        View contentView = getLayoutInflater().inflate(R.layout.yl_activity_story_sort_list, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);

        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        findViewById(R.id.img_right).setVisibility(View.VISIBLE);
        mContext = this;
        this.album = this.getIntent().getStringExtra("album");
        this.type = this.getIntent().getStringExtra("type");
        // An absent or empty type extra falls back to the SUBCATEGORY name, so getSubcategory
        // never sends null here.
        if (type == null || type.equals("")) {
            type = AlbumTagEnum.SUBCATEGORY.getName();
        }
        Log.i(TAG, "album:" + album + "  type:" + type);


        setTitleName();

        // initView must run before loadData, because loadData sets the adapter on listView, which
        // initView looks up.
        initView();
        loadData();
    }

    /**
     * Builds the device list from the stored UDID JSON. If that parses to null or to an empty
     * list, one entry is made from the currently bound UDID and device appkey, so the request
     * carries at least one device. The reply arrives in okCallBack under QUERY_DEVICE_STATUS.
     */
    public void queryDeviceStatus() {
        List<DeviceUniqueInfo> deviceUniqueInfos = YLJsonParseUtil.json2DeviceUniqueInfoArray(SharedPreferencesUtils.getUserUdid(YLStorySortListActivity.this));
        if (deviceUniqueInfos == null || deviceUniqueInfos.size() == 0) {
            if (deviceUniqueInfos == null) {
                deviceUniqueInfos = new ArrayList<DeviceUniqueInfo>();
            }
            // Fall back to the currently bound device
            DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
            deviceUniqueInfo.setUdid(SharedPreferencesHelper.getUdId(this));
            deviceUniqueInfo.setdAppkey(SharedPreferencesHelper.getDeviceAppkey(this));
            deviceUniqueInfos.add(deviceUniqueInfo);
        }

        if (deviceUniqueInfos != null && deviceUniqueInfos.size() != 0) {
            HttpUtils.queryDeviceStatusNew(this, deviceUniqueInfos, QUERY_DEVICE_STATUS, okCallBack);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the tag-list request is cancelled here; onPause cancels the status request.
        OkHttpUtils.getInstance().cancelTag(GET_SUBCATEGORY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status is queried again on every resume, so the play animation follows the device each
        // time the screen returns.
        queryDeviceStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The status request of onResume is cancelled on leaving, and sent again on the next resume.
        OkHttpUtils.getInstance().cancelTag(QUERY_DEVICE_STATUS);
    }

    /**
     * Shows the cached subcategories of this album at once, then asks the server for a fresh list.
     * A null query result becomes an empty list, so the adapter always gets a non-null list.
     */
    public void loadData() {
        mTagContentDBs = YLKARDBHelper.newInstance(this).queryTagContentByCondition(AlbumTagEnum.SUBCATEGORY.getName(), album);

        if (mTagContentDBs == null) {
            mTagContentDBs = new ArrayList<YLTagContentDB>();
        }

        mAdapter = new StorySortAdapter(this, sortContentList(mTagContentDBs), R.layout.yl_activity_story_sort_item);
        listView.setAdapter(mAdapter);
        // The server reply replaces this adapter in okCallBack.
        getSubcategory();
    }

    /**
     * Reads the device statuses saved by the QUERY_DEVICE_STATUS reply and updates the animation
     * for the bound UDID only; topic is not read. The animation starts only when online is not 2
     * and playing is not 2, and every other pair stops it. For example, online 1 with playing 1
     * starts it, and online 2 with playing 1 stops it.
     */
    @Override
    protected void receivedMsg(String topic) {
        String udid = SharedPreferencesHelper.getUdId(this);

        List<YLDeviceStatusBean.DeviceStatus> deviceStatusList = YLJsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(YLStorySortListActivity.this));
        if (deviceStatusList != null) {
            for (YLDeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                if (udid.equals(deviceStatus.getUdid())) {
                    if (deviceStatus.getOnline() == 2) {
                        if (deviceStatus.getPlaying() == 2) {
                            AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
                            animationDrawable.stop();
                        } else {
                            AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
                            animationDrawable.stop();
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
                    // Only the first status with a matching UDID is applied.
                    break;
                }
            }
        }

    }

    /**
     * Uses the album name as the title, or a fixed title string when no album was passed.
     */
    private void setTitleName() {
        text_title = (TextView) findViewById(R.id.text_title);
        if (TextUtils.isEmpty(album)) {
            text_title.setText("经典故事");
        } else {
            text_title.setText(album);
        }
    }

    /**
     * Sends type and album to the tag-list endpoint. okCallBack handles the reply under
     * GET_SUBCATEGORY.
     */
    public void getSubcategory() {
        HttpUtils.getTagList(this, type, album, GET_SUBCATEGORY, okCallBack);
    }

    /**
     * Shared by both requests, with onResponse branching on the tag. onBefore, onAfter and onError
     * are empty, so errors reported through onError leave the list and the animation unchanged.
     */
    OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag){

        }

        @Override
        public void onAfter(Object tag) {
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
        }

        @Override
        public void onResponse(Object response, Object tag) {
            // A null response shows the generic request_error toast whichever tag it carries.
            if (response != null) {
                Log.i(TAG, "response:" + response.toString() + "----tag:" + tag);
                if (tag.toString().equals(GET_SUBCATEGORY)) {
                    YLTagBean tagBean = YLJsonParseUtil.json2Object(response.toString(), YLTagBean.class);
                    // errorCode 0 is the success path. A non-zero code toasts the server's
                    // message, and a reply that does not parse toasts request_error.
                    if (tagBean != null && tagBean.getErrorCode() == 0) {
                        if (tagBean.getList() != null) {
                            // The server list replaces the cached one on screen even when it is
                            // empty; only the database write below skips the empty case.
                            mTagContentDBs = tagBean.getList();
                            mAdapter = new StorySortAdapter(YLStorySortListActivity.this, sortContentList(mTagContentDBs), R.layout.yl_activity_story_sort_item);
                            listView.setAdapter(mAdapter);

                            List<YLTagContentDB> local_tagContentDBs = new ArrayList<YLTagContentDB>();
                            for (YLTagContentDB local : mTagContentDBs) {
                                // Each row is stamped with the SUBCATEGORY type and this album as
                                // parent, the same keys loadData and the delete below query by.
                                local.setType(AlbumTagEnum.SUBCATEGORY.getName());
                                local.setParentName(album);
                                local_tagContentDBs.add(local);
                            }
                            // An empty list leaves the database untouched. Otherwise this
                            // album's SUBCATEGORY rows are deleted before the new rows go in; the
                            // other albums' rows stay.
                            if (local_tagContentDBs.size() > 0) {
                                YLKARDBHelper.newInstance(YLStorySortListActivity.this).deleteTagContentByCondition(AlbumTagEnum.SUBCATEGORY.getName(), album);
                                YLKARDBHelper.newInstance(YLStorySortListActivity.this).insertTagContentList(local_tagContentDBs);
                            }
                        }
                    } else {
                        if (tagBean != null) {
                            YLToaster.showShortToast(YLStorySortListActivity.this, tagBean.getMessage());
                        } else {
                            YLToaster.showShortToast(YLStorySortListActivity.this, getString(R.string.request_error));
                        }
                    }
                } else if (tag.equals(QUERY_DEVICE_STATUS)) {
                    YLDeviceStatusBean deviceStatusBean = YLJsonParseUtil.json2Object(response.toString(), YLDeviceStatusBean.class);
                    String udid = SharedPreferencesHelper.getUdId(YLStorySortListActivity.this);
                    if (deviceStatusBean != null && deviceStatusBean.getErr() == 0 && deviceStatusBean.getList() != null) {
                        SharedPreferencesUtils.setDeviceStatus(YLStorySortListActivity.this, YLJsonParseUtil.object2Json(deviceStatusBean.getList()));
                        if (img_right != null) {
                            // Here the animation starts only when online is not 2 and playing is
                            // 1. For example, online 1 with playing 0 stops it. Only the first
                            // matching UDID is applied.
                            for (YLDeviceStatusBean.DeviceStatus deviceStatus : deviceStatusBean.getList()) {
                                if (deviceStatus.getUdid().equals(udid)) {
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
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                YLToaster.showShortToast(YLStorySortListActivity.this, getString(R.string.request_error));
            }


        }
    };

    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(YLStorySortListActivity.this, YLStoryContentListActivity.class);
                // Extras are read from the adapter's own list, which is the sorted list, so
                // position maps to the row on screen. displayName is passed only when it is
                // non-empty.
                if (mAdapter.tagContents.get(position).getDisplayName() != null
                        && !mAdapter.tagContents.get(position).getDisplayName().equals("")) {
                    intent.putExtra("displayName", mAdapter.tagContents.get(position).getDisplayName());
                }
                intent.putExtra("album", mAdapter.tagContents.get(position).getName());
                // The url extra prefers squareUri and falls back to uri, matching the image choice
                // in bindData.
                if (TextUtils.isEmpty(mAdapter.tagContents.get(position).getSquareUri())) {
                    intent.putExtra("url", mAdapter.tagContents.get(position).getUri());
                } else {
                    intent.putExtra("url", mAdapter.tagContents.get(position).getSquareUri());
                }
                intent.putExtra("albumId", String.valueOf(mAdapter.tagContents.get(position).getAlbumId()));
                startActivity(intent);
                rightToLeft();
            }
        });

        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        img_right = (ImageView) findViewById(R.id.img_right);
        // The playing drawable is set and its animation stopped, so the icon stays still until a
        // status says otherwise. The AnimationDrawable casts elsewhere rely on this drawable.
        img_right.setImageResource(R.drawable.yl_music_playing);
        img_right.setOnClickListener(clickListener);
        AnimationDrawable animationDrawable = (AnimationDrawable) img_right.getDrawable();
        animationDrawable.stop();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;
                case R.id.img_right:
                    String udid = SharedPreferencesHelper.getUdId(YLStorySortListActivity.this);
                    // With no bound UDID, a toast is shown and the music screen is not opened.
                    if (udid == null || udid.equals("")) {
                        YLToaster.showShortToast(mContext, "请先绑定设备");
                        return;
                    }
                    List<YLDeviceStatusBean.DeviceStatus> deviceStatusList = YLJsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(YLStorySortListActivity.this));
                    if (deviceStatusList != null) {
                        for (YLDeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                            // A saved status for the bound UDID with online 2 shows the
                            // device_off_line toast and blocks opening. With no saved statuses the
                            // screen opens.
                            if (udid.equals(deviceStatus.getUdid()) && deviceStatus.getOnline() == 2) {
                                YLToaster.showShortToast(YLStorySortListActivity.this, getString(R.string.device_off_line));
                                return;
                            }
                        }
                    }
                    Intent intent = new Intent(mContext, YLMusicActivity.class);
                    intent.putExtra("isCP", false);
                    startActivity(intent);
                    rightToLeft();
                    break;
            }
        }
    };

    /**
     * Bubble sort by getPosition, ascending, done in place on the given list, which is also
     * returned. Equal positions keep their order, and null is returned as is. Example: for
     * positions 3,1,2, the first pass moves 3 past 1 and then past 2, giving 1,2,3.
     */
    private List<YLTagContentDB> sortContentList(List<YLTagContentDB> storyBeans) {
        if (storyBeans != null) {
            for (int i = 0; i < storyBeans.size(); i++) {
                for (int j = 0; j < storyBeans.size() - i - 1; j++) {
                    if (storyBeans.get(j).getPosition() > storyBeans.get(j + 1).getPosition()) {
                        YLTagContentDB temp;
                        temp = storyBeans.get(j);
                        storyBeans.set(j, storyBeans.get(j + 1));
                        storyBeans.set(j + 1, temp);
                    }
                }
            }
        }
        return storyBeans;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

    /**
     * Keeps the very list it was built with, so the row-click listener reads entries by position
     * from tagContents.
     */
    class StorySortAdapter extends YLBaseViewHolderAdapter<YLTagContentDB> {
        private List<YLTagContentDB> tagContents;

        public StorySortAdapter(Context context, List data, int layoutRes) {
            super(context, data, layoutRes);
            tagContents = data;
        }

        @Override
        protected void bindData(int pos, YLTagContentDB itemData) {
            TextView tvName = (TextView) getViewFromHolder(R.id.tvName);
            // Shows displayName when it is non-empty and name otherwise. The count is followed by
            // a fixed suffix.
            if (itemData.getDisplayName() != null && !itemData.getDisplayName().equals("")) {
                tvName.setText(itemData.getDisplayName());
            } else {
                tvName.setText(itemData.getName());
            }
            TextView tv_num = (TextView) getViewFromHolder(R.id.tv_num);
            tv_num.setText(itemData.getCounter() + "首");
            YLRoundCornerImageView iv_avatar = (YLRoundCornerImageView) getViewFromHolder(R.id.iv_avatar);
            // The cover prefers squareUri and falls back to uri, with a default cover image.
            if (TextUtils.isEmpty(itemData.getSquareUri())) {
                YLImageLoaderUtils.getInstance().getImgFromNetByUrl(itemData.getUri(),
                        iv_avatar, R.drawable.yl_im_music_cover);
            } else {
                YLImageLoaderUtils.getInstance().getImgFromNetByUrl(itemData.getSquareUri(),
                        iv_avatar, R.drawable.yl_im_music_cover);
            }
        }

    }
}
