/*
 * Shows a two-pane story album browser: a left list of albums in a category, a right list of the
 * selected album's contents, and a play-state icon for the bound device. onCreate reads album and
 * type from the intent, then loadData requests the album list under GET_SUBCATEGORY. Its response
 * fills the left list, selects the first album and requests that album's contents under
 * GET_SUBCATEGORY_CONTEXT. All responses go through okCallBack, which branches on the tag. Device
 * status is fetched on each resume and cached in preferences, where the icon click handler and
 * receivedMsg read it.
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
import com.brinelor.robot.adapter.YLStoryAlbumAdapter;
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
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLStoryAlbumCollectionActivity extends YLBaseActivity{

    String TAG = YLStoryAlbumCollectionActivity.class.getSimpleName();
    /**
     * 获取分类下的专辑
     */
    private final String GET_SUBCATEGORY = "get_subcategory";
    /**
     * 获取分类下的专辑的内容
     */
    private final String GET_SUBCATEGORY_CONTEXT = "get_subcategory_context";
    /**
     * Routes the device status response in okCallBack; the three tag strings are compared by
     * value, so they must stay distinct.
     */
    private final String QUERY_DEVICE_STATUS = "query_device_status";

    private ListView listView;
    private YLStoryAlbumAdapter adapter;
    private View view_line;
    private TextView text_title;
    /**
     * Album name sent with each tag-list request; it starts as the intent extra, then becomes the
     * first or the clicked album name.
     */
    private String album;
    /**
     * Category type sent with each request; it defaults to the SUBCATEGORY name and is reset to it
     * on every album selection.
     */
    private String type;
    /**
     * Last album list from the server, sorted in place by sortContentList before it backs the left
     * adapter.
     */
    private List<YLTagContentDB> mTagContentDBs = new ArrayList<>();
    private ListView mLvAlbumContent;
    private Context mContext;

    private LinearLayout btn_back;
    private ImageView mImgRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rl_body is looked up right after super.onCreate, and the inflated content layout is
        // attached into it at full width and height.
        View contentView = getLayoutInflater().inflate(R.layout.yl_activity_album_collection, null);
        RelativeLayout layout_body = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout_body.addView(contentView, layoutParams);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        findViewById(R.id.img_right).setVisibility(View.VISIBLE);
        mContext = this;
        album = getIntent().getStringExtra("album");
        type = getIntent().getStringExtra("type");
        // A missing or empty type falls back to the SUBCATEGORY name, so the first request always
        // carries a type.
        if (type == null || type.equals("")) {
            type = AlbumTagEnum.SUBCATEGORY.getName();
        }
        Log.i(TAG, "album:" + album + "  type:" + type);
        // Order matters: the title uses the intent album before a response overwrites album, and
        // initView must create listView and mImgRight before any response is handled.
        setTitleName();
        initView();
        loadData();
    }

    /**
     * 初始化View
     */
    private void initView() {
        view_line = findViewById(R.id.view_line);
        listView = (ListView) findViewById(R.id.lv_album);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Highlights the row, then moves view_line beside it: for a row at y=120 with a
                // line height of 4, the top margin becomes 120 and the bottom margin 124.
                adapter.setSelectedIndex(position);
                ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
                        view_line.getLayoutParams());
                int pos_y = (int) view.getY();
                margin.setMargins(margin.leftMargin, pos_y, margin.rightMargin,
                        margin.height + pos_y);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        margin);
                view_line.setLayoutParams(layoutParams);

                // Switches the content pane to the clicked album; the title text stays as it was
                // set in onCreate.
                album = adapter.mList.get(position).getName();
                type = AlbumTagEnum.SUBCATEGORY.getName();
                getSubcategory(GET_SUBCATEGORY_CONTEXT);
            }
        });
        mLvAlbumContent = (ListView) findViewById(R.id.lv_album_content);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);

        mImgRight = (ImageView) findViewById(R.id.img_right);
        mImgRight.setImageResource(R.drawable.yl_music_playing);
        mImgRight.setOnClickListener(clickListener);
        // The playing drawable must be an AnimationDrawable for this cast; it stays stopped until
        // a status response says to start it.
        AnimationDrawable mDrawable = (AnimationDrawable) mImgRight.getDrawable();
        mDrawable.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the play icon each time the screen returns to the foreground.
        queryDeviceStatus();
    }

    public void queryDeviceStatus() {
        // Uses the stored device list when it parses to at least one entry; otherwise it builds a
        // single entry from the saved udid and device appkey.
        List<DeviceUniqueInfo> deviceUniqueInfos = YLJsonParseUtil.json2DeviceUniqueInfoArray(SharedPreferencesUtils.getUserUdid(this));
        if (deviceUniqueInfos == null || deviceUniqueInfos.size() == 0) {
            deviceUniqueInfos = new ArrayList<>();
            DeviceUniqueInfo info = new DeviceUniqueInfo();
            info.setUdid(SharedPreferencesHelper.getUdId(this));
            info.setdAppkey(SharedPreferencesHelper.getDeviceAppkey(this));
            deviceUniqueInfos.add(info);
        }

        if (deviceUniqueInfos == null || deviceUniqueInfos.size() == 0) {
            return;
        }

        // The reply comes back to okCallBack under the QUERY_DEVICE_STATUS tag.
        HttpUtils.queryDeviceStatusNew(this, deviceUniqueInfos, QUERY_DEVICE_STATUS, okCallBack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(GET_SUBCATEGORY);
        OkHttpUtils.getInstance().cancelTag(GET_SUBCATEGORY_CONTEXT);
    }

    /**
     * One callback serves all three requests; only onResponse acts, choosing a branch by comparing
     * the tag with the request tag strings.
     */
    OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {

        }

        @Override
        public void onResponse(Object response, Object tag) {
            // A null response shows the generic request error whatever the tag.
            if (response != null) {
                Log.i(TAG, "response:" + response.toString() + "----tag:" + tag);
               if (tag.toString().equals(GET_SUBCATEGORY)) {
                    YLTagBean storyTagBean = YLJsonParseUtil.json2Object(response.toString(),
                            YLTagBean.class);
                    if (storyTagBean != null && storyTagBean.getErrorCode() == 0) {
                        if (storyTagBean.getList() != null) {
                            // Keeps the new list, sorts it by position and shows it; the first
                            // sorted album becomes the selection and its contents are fetched at
                            // once, so the right pane fills without a click.
                            mTagContentDBs = storyTagBean.getList();
                            adapter = new YLStoryAlbumAdapter(YLStoryAlbumCollectionActivity.this, sortContentList(mTagContentDBs));
                            listView.setAdapter(adapter);
                            if (adapter.mList.size() > 0) {
                                album = adapter.mList.get(0).getName();
                            }
                            type = AlbumTagEnum.SUBCATEGORY.getName();
                            getSubcategory(GET_SUBCATEGORY_CONTEXT);
                        }
                    } else {
                        // A non-zero error code shows the server's message; a body that fails to
                        // parse shows the generic request error.
                        if (storyTagBean != null)
                            YLToaster.showShortToast(YLStoryAlbumCollectionActivity.this,storyTagBean.getMessage());
                        else
                            YLToaster.showShortToast(YLStoryAlbumCollectionActivity.this,getString(R.string.request_error));
                    }
                } else if (tag.toString().equals(GET_SUBCATEGORY_CONTEXT)) {
                   YLTagBean storyTagBean = YLJsonParseUtil.json2Object(response.toString(),
                           YLTagBean.class);
                   if (storyTagBean != null && storyTagBean.getErrorCode() == 0) {
                        if (storyTagBean.getList() != null) {
                            // Each content response replaces the right list's adapter with the
                            // contents sorted by position; a null list leaves the previous adapter
                            // in place.
                            mLvAlbumContent.setAdapter(new StorySortAdapter(YLStoryAlbumCollectionActivity.this, sortContentList(storyTagBean.getList()), R.layout.yl_activity_story_sort_item));
                        }
                    } else {
                        if (storyTagBean != null)
                            YLToaster.showShortToast(YLStoryAlbumCollectionActivity.this,storyTagBean.getMessage());
                        else
                            YLToaster.showShortToast(YLStoryAlbumCollectionActivity.this,getString(R.string.request_error));
                    }
                } else if (tag.equals(QUERY_DEVICE_STATUS)) {
                   YLDeviceStatusBean statusBean = YLJsonParseUtil.json2Object(response.toString(), YLDeviceStatusBean.class);
                   String udid = SharedPreferencesHelper.getUdId(YLStoryAlbumCollectionActivity.this);
                   if (statusBean != null && statusBean.getErr() == 0 && statusBean.getList() != null) {
                       // Caches the whole status list as JSON so the icon click and receivedMsg
                       // can check the device without a new request.
                       SharedPreferencesUtils.setDeviceStatus(YLStoryAlbumCollectionActivity.this, YLJsonParseUtil.object2Json(statusBean.getList()));
                       if (mImgRight != null) {
                           for (YLDeviceStatusBean.DeviceStatus deviceStatus : statusBean.getList()) {
                               // Only the entry whose udid matches the saved one matters; the loop
                               // stops at the first match.
                               if (deviceStatus.getUdid().equals(udid)) {
                                   // The animation starts only when online is not 2 and playing is
                                   // 1; every other combination stops it. Example: online 1 with
                                   // playing 1 starts it, online 2 with playing 1 stops it.
                                   if (deviceStatus.getOnline() == 2) {
                                       if (deviceStatus.getPlaying() == 1) {
                                           AnimationDrawable mDrawable = (AnimationDrawable) mImgRight.getDrawable();
                                           mDrawable.stop();
                                       } else {
                                           AnimationDrawable mDrawable = (AnimationDrawable) mImgRight.getDrawable();
                                           mDrawable.stop();
                                       }
                                   } else {
                                       if (deviceStatus.getPlaying() == 1) {
                                           AnimationDrawable mDrawable = (AnimationDrawable) mImgRight.getDrawable();
                                           mDrawable.start();
                                       } else {
                                           AnimationDrawable mDrawable = (AnimationDrawable) mImgRight.getDrawable();
                                           mDrawable.stop();
                                       }
                                   }
                                   break;
                               }
                           }
                       }
                   }
               }
            } else {
                YLToaster.showShortToast(YLStoryAlbumCollectionActivity.this,getString(R.string.request_error));
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.btn_back:
                    // Back closes the screen and runs the left-to-right transition, as
                    // onBackPressed does.
                    finish();
                    leftToRight();
                    break;
                case R.id.img_right:
                    String udid = SharedPreferencesHelper.getUdId(YLStoryAlbumCollectionActivity.this);
                    // Without a saved udid the music screen is not opened and the user is asked to
                    // bind a device first.
                    if (udid == null || udid.equals("")) {
                        YLToaster.showShortToast(mContext, "请先绑定设备");
                        return;
                    }
                    // Checks the status cached by the last status response: an entry for this udid
                    // with online 2 shows the device_off_line message and stops here, while a
                    // missing cache or no matching entry lets the music screen open.
                    List<YLDeviceStatusBean.DeviceStatus> statusList = YLJsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(YLStoryAlbumCollectionActivity.this));
                    if (statusList != null) {
                        for (YLDeviceStatusBean.DeviceStatus deviceStatus : statusList) {
                            if (udid.equals(deviceStatus.getUdid()) && deviceStatus.getOnline() == 2) {
                                YLToaster.showShortToast(YLStoryAlbumCollectionActivity.this, getString(R.string.device_off_line));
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
     * 收到推送消息时更新播放动画
     */
    @Override
    protected void receivedMsg(String message) {
        // Ignores the message text and re-reads the cached status list, so the icon follows the
        // status stored by the last status response.
        String udid = SharedPreferencesHelper.getUdId(this);
        List<YLDeviceStatusBean.DeviceStatus> statusList = YLJsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(this));
        if (statusList != null) {
            for (YLDeviceStatusBean.DeviceStatus deviceStatus : statusList) {
                if (udid.equals(deviceStatus.getUdid())) {
                    // Here the animation starts only when online is not 2 and playing is not 2;
                    // for example online 1 with playing 0 starts it, while online 2 always stops
                    // it.
                    if (deviceStatus.getOnline() == 2) {
                        if (deviceStatus.getPlaying() == 2) {
                            AnimationDrawable mDrawable = (AnimationDrawable) mImgRight.getDrawable();
                            mDrawable.stop();
                        } else {
                            AnimationDrawable mDrawable = (AnimationDrawable) mImgRight.getDrawable();
                            mDrawable.stop();
                        }
                    } else {
                        if (deviceStatus.getPlaying() == 2) {
                            AnimationDrawable mDrawable = (AnimationDrawable) mImgRight.getDrawable();
                            mDrawable.stop();
                        } else {
                            AnimationDrawable mDrawable = (AnimationDrawable) mImgRight.getDrawable();
                            mDrawable.start();
                        }
                    }
                    break;
                }
            }
        }

    }

    /**
     * 初始化数据
     */
    public void loadData() {
        // Only the album list is requested here; the contents follow from its response.
        getSubcategory(GET_SUBCATEGORY);
    }

    /**
     * 获取专辑列表，或根据专辑获取专辑下的故事
     */
    public void getSubcategory(String tag ) {
        // Sends the current type and album fields; the tag decides which okCallBack branch handles
        // the reply, so the same call serves both the album list and an album's contents.
        HttpUtils.getTagList(this, type, album,tag, okCallBack);
    }

    /**
     * 设置标题的名字
     */
    private void setTitleName() {
        text_title = (TextView) findViewById(R.id.text_title);
        // An empty or missing album extra shows the generic collection title instead.
        if (TextUtils.isEmpty(album)) {
            text_title.setText("专辑合集");
        } else {
            text_title.setText(album);
        }
    }

    /**
     * Bubble sort by ascending getPosition, done in place on the given list, which is then
     * returned; a null list yields a new empty list. Example: positions 3,1,2 become 1,3,2 and
     * then 1,2,3 in the first pass. Equal positions are never swapped, so their order is kept.
     */
    private List<YLTagContentDB> sortContentList(List<YLTagContentDB> storyBeans) {
        if (storyBeans != null) {
            for (int i = 0; i < storyBeans.size(); i++) {
                for (int j = 0; j < storyBeans.size() - i - 1; j++) {
                    if (storyBeans.get(j).getPosition() > storyBeans.get(j + 1).getPosition()) {
                        YLTagContentDB temp = storyBeans.get(j);
                        storyBeans.set(j, storyBeans.get(j + 1));
                        storyBeans.set(j + 1, temp);
                    }
                }
            }
        }else {
            storyBeans = new ArrayList<>();
        }

        return storyBeans;
    }

    /**
     * Row adapter for the right pane; each row shows an album's name, item count and cover, and
     * opens that album's story list on click.
     */
    class StorySortAdapter extends YLBaseViewHolderAdapter<YLTagContentDB> {

        private List<YLTagContentDB> tagContents;

        public StorySortAdapter(Context context, List dataSource, int layoutRes) {
            super(context, dataSource, layoutRes);
            this.tagContents = dataSource;
        }

        @Override
        protected void bindData(int pos, final YLTagContentDB itemData) {
            TextView tvName = (TextView) getViewFromHolder(R.id.tvName);
            // The display name is used when non-empty; otherwise the plain name is shown.
            if (itemData.getDisplayName() != null && !itemData.getDisplayName().equals("")) {
                tvName.setText(itemData.getDisplayName());
            } else {
                tvName.setText(itemData.getName());
            }
            TextView tv_num = (TextView) getViewFromHolder(R.id.tv_num);
            tv_num.setText(itemData.getCounter() + "首");
            ImageView img_arrow = (ImageView) getViewFromHolder(R.id.img_arrow1);
            img_arrow.setVisibility(View.GONE);
            YLRoundCornerImageView iv_avatar = (YLRoundCornerImageView) getViewFromHolder(R.id.iv_avatar);
            // The square cover is preferred and the plain uri is the fallback, with the default
            // cover drawable passed to the loader.
            if (TextUtils.isEmpty(itemData.getSquareUri())) {
                YLImageLoaderUtils.getInstance().getImgFromNetByUrl(itemData.getUri(), iv_avatar, R.drawable.yl_im_music_cover);
            } else {
                YLImageLoaderUtils.getInstance().getImgFromNetByUrl(itemData.getSquareUri(), iv_avatar, R.drawable.yl_im_music_cover);
            }
            RelativeLayout groups = (RelativeLayout) getViewFromHolder(R.id.groups);
            // The listener is set again on each bind and captures the item just bound.
            groups.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(YLStoryAlbumCollectionActivity.this, YLStoryContentListActivity.class);
                    // Passes the same display-name and cover choices the row itself uses, plus the
                    // album name and the album id as a string.
                    if(itemData.getDisplayName() != null && !itemData.getDisplayName().equals("")){
                        intent.putExtra("displayName",itemData.getDisplayName());
                    }
                    intent.putExtra("album",itemData.getName());
                    if(TextUtils.isEmpty(itemData.getSquareUri())){
                        intent.putExtra("url",itemData.getUri());
                    }else {
                        intent.putExtra("url",itemData.getSquareUri());
                    }
                    intent.putExtra("albumId",String.valueOf(itemData.getAlbumId()));
                    YLStoryAlbumCollectionActivity.this.startActivity(intent);
                    rightToLeft();
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // Runs the left-to-right transition after the default back handling closes the screen.
        super.onBackPressed();
        leftToRight();
    }
}
