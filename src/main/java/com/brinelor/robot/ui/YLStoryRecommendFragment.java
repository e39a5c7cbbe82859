/*
 * Shows a story home page made of a looping banner pager with indicator dots, a row of category
 * tiles and a list of album sections. When the fragment becomes visible with a new device appkey,
 * or on resume when the stored appkey differs, initLocalData first draws the banner and category
 * rows cached in the local database, then fires three tagged HTTP requests. The shared okCallBack
 * tells the replies apart by tag, redraws each part, and replaces the cached rows for banners and
 * categories. Banner taps either open a list screen or request playback through play, whose GET_CP
 * reply opens the music screen. A network-change listener registered in onCreateView refetches
 * albums until onDestroy removes it.
 */
package com.brinelor.robot.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.adapter.YLAlbumAdapter;
import com.brinelor.robot.adapter.YLPagerViewAdapter;
import com.brinelor.robot.adapter.YLStoryRecommendAdapter;
import com.brinelor.robot.application.YLApplication;
import com.brinelor.robot.dao.YLKARDBHelper;
import com.brinelor.robot.dao.YLTagContentDB;
import com.brinelor.robot.model.YLCSCResponseCommonBean;
import com.brinelor.robot.model.YLPlayListEnum;
import com.brinelor.robot.model.YLSectionModel;
import com.brinelor.robot.model.YLSectionModelBean;
import com.brinelor.robot.model.YLTagBean;
import com.brinelor.robot.util.YLComparatorSection;
import com.brinelor.robot.util.YLDialogUtils;
import com.brinelor.robot.util.YLImageLoaderUtils;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLMobileUtils;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.view.YLCircleImageView;
import com.brinelor.robot.view.YLExpandListView;
import com.brinelor.robot.view.YLReViewPager;
import com.unisound.unikar.karlibrary.model.AlbumTagEnum;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLStoryRecommendFragment extends YLBaseV4Fragment {

    private LinearLayout lv_selectPoint;
    protected Activity mActivity;
    /**
     * Used only as the log tag in onResponse.
     */
    String TAG = "YLStoryHomeFragment";

    YLReViewPager mHomeViewpager;
    private TextView tv_type;
    private YLExpandListView mLvAlbum;

    /**
     * Each tag string is passed to HttpUtils and handed back to okCallBack, so onResponse can tell
     * which request answered, and onDestroy can cancel requests by the same value.
     */
    private final String GET_BANNER = "get_banner";
    private final String GET_ALBUM = "get_album";
    private final String GET_CATEGORY = "get_category";
    private final String GET_CP = "get_cp";
    private final int HANDLER_LOAD_AFTER = 101;
    private final int HANDLER_LOCAL_UPDATE = 102;
    /**
     * Index of the selected banner page, reset by initLayout and addRoundView and updated by
     * updateRoundView.
     */
    private int currentPosition = 0;
    /**
     * Number of indicator dots, equal to the number of banner pages once updateBanner has run;
     * updateRoundView uses it as the modulus for the page index.
     */
    private int point_size = 3;

    /**
     * Passed both to startAutoScroll and to setInterval of the banner pager.
     */
    private final int AD_SCROLL_TIME = 3000;

    /**
     * Device appkey the page was last loaded for; compared with the stored appkey to decide
     * whether to reload everything.
     */
    private String dAppkey;
    private ScrollView sv_story;
    private YLStoryRecommendAdapter adapter;
    /**
     * Root view kept across onCreateView calls, so the layout is inflated and initLayout runs once
     * per fragment instance and later calls reuse it.
     */
    private View view;
    private int device_width;
    /**
     * Image uri of the last banner that triggered play; read when the GET_CP reply arrives and
     * sent as music_avatar.
     */
    private String url;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mActivity is set in onAttach, which runs before onCreateView, so it is available here;
        // the width sizes the category tiles and the album adapter.
        device_width = YLMobileUtils.getDeviceWidth(mActivity);
        if (view == null) {
            view = inflater.inflate(R.layout.yl_fragment_recommend_story, container,false);
            initLayout(view);
        }
        // Registered on every onCreateView call and removed only in onDestroy.
        YLApplication.getInstance().addOnNetWorkChangeListener(onNetWorkChangeListener);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before the view exists; the null check skips loading until there are
        // widgets to fill. A reload runs only when no appkey is recorded yet or the bound device's
        // appkey has changed.
        if (isVisibleToUser && (view != null)) {
            String current_dAppkey = SharedPreferencesHelper.getDeviceAppkey(mActivity);
            if (TextUtils.isEmpty(dAppkey) || !dAppkey.equals(current_dAppkey)) {
                dAppkey = current_dAppkey;
                initLocalData();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }


    private void initData() {
    }

    private void initLayout(View view) {
        int width = YLMobileUtils.getDeviceWidth(mActivity);
        mLvAlbum = (YLExpandListView) view.findViewById(R.id.lv_album);
        sv_story = (ScrollView) view.findViewById(R.id.sv_story);
        mHomeViewpager = (YLReViewPager) view.findViewById(R.id.home_viewpager);
        lv_selectPoint = (LinearLayout) view.findViewById(R.id.lv_selectPoint);
        tv_type = (TextView) view.findViewById(R.id.tv_type);
        view.findViewById(R.id.rl_help).setOnClickListener(this);
        // Banner height is 4/9 of the screen width, e.g. 1080 px wide gives 1080*4/9 = 480 px
        // tall.
        mHomeViewpager.setLayoutParams(new RelativeLayout.LayoutParams(width, width * 4 / 9));
        // Clears any children before the adapter is set in updateBanner.
        mHomeViewpager.removeAllViews();
        mHomeViewpager.setOnPageChangeListener(new PageChangeListener());
        mHomeViewpager.startAutoScroll(AD_SCROLL_TIME);
        mHomeViewpager.setInterval(AD_SCROLL_TIME);
        mHomeViewpager.setStopScrollWhenTouch(true);
        // Cycle border mode plus setCycle let the auto-scroll wrap from the last page back to the
        // first.
        mHomeViewpager.setSlideBorderMode(YLReViewPager.SLIDE_BORDER_MODE_CYCLE);
        mHomeViewpager.setCycle(true);
        currentPosition = 0;
    }

    /**
     * Rebuilds the category row from scratch, so repeated calls, from the cache and then from the
     * network, do not stack tiles.
     */
    private void showClassicalType(List<YLTagContentDB> storyBeans) {
        LinearLayout ll_module = (LinearLayout) view.findViewById(R.id.ll_module);
        ll_module.removeAllViews();
        YLMobileUtils.getDeviceWidth(mActivity);
        if (storyBeans != null) {
            for (int i =0;i< storyBeans.size();i++) {
                YLTagContentDB item = storyBeans.get(i);
                View home_module = LayoutInflater.from(mActivity).inflate(R.layout.yl_story_recommend_type_item, null);
                RelativeLayout rl_info = (RelativeLayout) home_module.findViewById(R.id.rl_info);
                // Each tile is (screen width - 20dp) / 5 wide, so five fit across; e.g. 1080 px at
                // density 3 gives (1080 - 60) / 5 = 204 px.
                rl_info.setLayoutParams(new RelativeLayout.LayoutParams((device_width - YLMobileUtils.dip2px(mActivity, 20)) / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
                rl_info.setOnClickListener(new ModuleClick(item));
                YLCircleImageView avatar = (YLCircleImageView) home_module.findViewById(R.id.avatar);
                TextView name = (TextView) home_module.findViewById(R.id.name);
                YLImageLoaderUtils.getInstance().getImgFromNetByUrl(item.getUri(), avatar, R.drawable.yl_btn_home_im);
                if(item!=null){
                    name.setText((item.getName()));
                }
                ll_module.addView(home_module);
            }
            // With more than five tiles, a 15dp empty view is appended after the last tile.
            if(storyBeans.size() >5){
                View home_module = new View(mActivity);
                home_module.setLayoutParams(new RelativeLayout.LayoutParams(YLMobileUtils.dip2px(mActivity, 15), ViewGroup.LayoutParams.WRAP_CONTENT));
                ll_module.addView(home_module);
            }
        }
    }
    /**
     * Bubble-sorts the list in place by ascending getPosition and returns the same list, or null
     * for null. Swaps happen only on a strictly greater position, so equal positions keep their
     * order. E.g. positions [3,1,2]: the first pass swaps to [1,3,2], then to [1,2,3].
     */
    private List<YLTagContentDB> sortContentList(List<YLTagContentDB> storyBeans){
        if(storyBeans != null){
            for (int i = 0;i<storyBeans.size();i++){
                for(int j = 0 ;j < storyBeans.size() - i - 1;j++){
                    if(storyBeans.get(j).getPosition() > storyBeans.get(j + 1).getPosition()){
                        YLTagContentDB temp = storyBeans.get(j);
                        storyBeans.set(j,storyBeans.get(j + 1));
                        storyBeans.set(j + 1,temp);
                    }
                }
            }
        }
        return storyBeans;
    }
    /**
     * Click handler for one category tile; it opens the sort-list screen with the tile's tag name
     * under "album".
     */
    private class ModuleClick implements View.OnClickListener {
        private YLTagContentDB audiobooksType;

        public ModuleClick(YLTagContentDB audiobooksType) {
            this.audiobooksType = audiobooksType;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mActivity,YLStorySortListActivity.class);
            intent.putExtra("album",audiobooksType.getName());
            startActivity(intent);
            mActivity.overridePendingTransition(R.anim.yl_push_left_in,R.anim.yl_push_left_out);
        }
    }

    @Override
    public void onResume() {
        // The reload condition matches setUserVisibleHint, so returning to the screen refetches
        // when the stored appkey differs from the recorded one.
        super.onResume();
        String current_dAppkey = SharedPreferencesHelper.getDeviceAppkey(mActivity);
        if (TextUtils.isEmpty(dAppkey) || !dAppkey.equals(current_dAppkey)) {
            initLocalData();
        }
    }

    /**
     * Only onPageSelected does anything: it moves the highlighted indicator dot.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int postion) {
            updateRoundView(postion);
        }
    }

    /**
     * Highlights the dot whose tag equals pos % point_size and resets the rest. With 3 pages and
     * pos 4, dot 1 is highlighted. The tags are the Integer values set in addRoundView, so
     * findViewWithTag matches by equals. With a single page no dots exist, so the lookups return
     * null and are skipped.
     */
    private void updateRoundView(int pos) {
        for (int i = 0; i < point_size; i++) {
            if (i == pos % point_size) {
                ImageView select_view = (ImageView) lv_selectPoint.findViewWithTag(i % point_size);
                if (select_view != null)
                    select_view.setImageResource(R.drawable.yl_scroll_line);

            } else {
                ImageView select_view = (ImageView) lv_selectPoint.findViewWithTag(i % point_size);
                if (select_view != null)
                    select_view.setImageResource(R.drawable.yl_scroll_point);
            }
        }

        currentPosition = pos;
    }

    private void addRoundView(int size) {
        lv_selectPoint.removeAllViews();
        // Dots are built only when there are at least two pages; a single banner shows no
        // indicator. Margins are raw pixels, while width and height are converted from dp.
        for (int i = 0; i <size && size>1; i++) {
            ImageView view = new ImageView(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    YLMobileUtils.dip2px(mActivity,15), YLMobileUtils.dip2px(mActivity,9));
            params.setMargins(5, 5, 5, 5);
            view.setLayoutParams(params);
            view.setScaleType(ImageView.ScaleType.CENTER);
            // The autoboxed index is the key updateRoundView looks up.
            view.setTag(i);
            if (i == 0) {
                currentPosition = i;
                view.setImageResource(R.drawable.yl_scroll_line);
            } else {
                view.setImageResource(R.drawable.yl_scroll_point);
            }
            lv_selectPoint.addView(view);
        }
    }




    /**
     * 从本地数据库中更新UI列表
     */
    private void initLocalData() {
        //banner
        List<YLTagContentDB> tagBanners = YLKARDBHelper.newInstance(mActivity).queryTagContentByType(AlbumTagEnum.BANNER.getName());
        // Cached rows are drawn before the network calls, so the last saved banners and categories
        // appear even without a reply.
        if (tagBanners != null) {
            updateBanner(tagBanners);
        }
        //分类
        List<YLTagContentDB> tagCategorys = YLKARDBHelper.newInstance(mActivity).queryTagContentByType(AlbumTagEnum.CATEGORY.getName());
        if (tagCategorys != null) {
            updateCategory(tagCategorys);
        }

        // The three requests are sent one after another without waiting; replies can arrive in any
        // order, and each is handled by its tag.
        getBanner();
        getCategory();
        getAlbum();
    }

    @Override
    public void onClick(View v) {
        // Only the help row is wired to this listener; it opens the in-app web screen on a fixed
        // help page.
        switch (v.getId()) {
            case R.id.rl_help:
                Intent help_intent = new Intent(mActivity,YLWebActivity.class);
                help_intent.putExtra("web_url","http://tips.example/page/user/tips/");
                startActivity(help_intent);
                mActivity.overridePendingTransition(R.anim.yl_push_left_in,R.anim.yl_push_left_out);
                break;
            default:
                break;
        }
    }

    /**
     * 获取分类目录
     */

    public void getCategory() {
        // The reply arrives in okCallBack under GET_CATEGORY.
        HttpUtils.getTagList(mActivity, AlbumTagEnum.CATEGORY.getName(), null, GET_CATEGORY, okCallBack);
    }


    public void updateCategory(List<YLTagContentDB> storyBeans) {
        // Sorts the given list in place before drawing, then sets the section title as blue HTML
        // text.
        showClassicalType(sortContentList(storyBeans));
        tv_type.setText(Html.fromHtml("<font color=#509AF3>" + getString(R.string.story_classical_type) + "</font>"));
    }
    /**
     * 获取banner
     */

    public void getBanner() {
        // The reply arrives in okCallBack under GET_BANNER.
        HttpUtils.getTagList(mActivity, AlbumTagEnum.BANNER.getName(), null, GET_BANNER, okCallBack);
    }

    /**
     * 获取专辑
     */
    public void getAlbum() {
        // The reply arrives in okCallBack under GET_ALBUM; album sections are never cached
        // locally.
        HttpUtils.querySections(mActivity, GET_ALBUM, okCallBack);
    }

    /**
     * Builds one page per entry in position order. The label uses displayName when it is
     * non-empty, otherwise name.
     */
    public void updateBanner(List<YLTagContentDB> storyBeans) {
        List<View> view_list = new ArrayList<>();
        for (YLTagContentDB tagContent : sortContentList(storyBeans)) {
            View slide_head_view = LayoutInflater.from(mActivity).inflate(R.layout.yl_include_home_advert_head, null);
            ImageView iv_advert = (ImageView) slide_head_view.findViewById(R.id.iv_advert);
            YLImageLoaderUtils.getInstance().getImgFromNetByUrl(tagContent.getUri(), iv_advert, R.drawable.yl_banner_im);
            TextView tv_name = (TextView) slide_head_view.findViewById(R.id.tv_name);
            if(tagContent.getDisplayName() != null && !tagContent.getDisplayName().equals("")) {
                tv_name.setText(tagContent.getDisplayName());
            }else {
                tv_name.setText((tagContent.getName()));
            }
            view_list.add(slide_head_view);
            slide_head_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Depth 2 opens the sort list with name and type. Depth 1 opens the content
                    // list with displayName if present, name, squareUri falling back to uri, and
                    // albumId as a string. Any other depth starts playback.
                    if(tagContent.getDepth() == 2){ //二级目录
                        Intent intent = new Intent(mActivity,YLStorySortListActivity.class);
                        intent.putExtra("album",tagContent.getName());
                        intent.putExtra("type",tagContent.getType());
                        startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
                    }else if(tagContent.getDepth() == 1){
                        Intent intent = new Intent(mActivity,YLStoryContentListActivity.class);
                        if(tagContent.getDisplayName() != null && !tagContent.getDisplayName().equals("")){
                            intent.putExtra("displayName",tagContent.getDisplayName());
                        }
                        intent.putExtra("album",tagContent.getName());
                        if(TextUtils.isEmpty(tagContent.getSquareUri())){
                            intent.putExtra("url",tagContent.getUri());
                        }else{
                            intent.putExtra("url",tagContent.getSquareUri());
                        }

                        intent.putExtra("albumId",String.valueOf(tagContent.getAlbumId()));
                        startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.yl_push_left_in,R.anim.yl_push_left_out);
                    }else{
                        // Saved before the request so the GET_CP reply can pass this image to the
                        // music screen.
                        url = tagContent.getUri();
                        play(tagContent.getAlbumId());
                    }
                }
            });
        }

        // A new adapter replaces the old pages, and point_size is reset to the page count so the
        // dots and the modulus in updateRoundView match. An empty list gives zero pages and no
        // dots.
        mHomeViewpager.setAdapter(new YLPagerViewAdapter(view_list));
        point_size = view_list.size();
        addRoundView(point_size);
    }

    /**
     * Playback needs a bound device: with a null or empty udid only a toast is shown. Otherwise
     * the album id is sent with the SEARCH play-list type under the GET_CP tag.
     */
    private void play(long fID){
        String udid = SharedPreferencesHelper.getUdId(mActivity);
        if(udid == null || udid.equals("")){
            YLToaster.showShortToast(mActivity,"请先绑定设备");
        }else {
            HttpUtils.playNew(fID, "", String.valueOf(YLPlayListEnum.SEARCH.getType()), mActivity, GET_CP, okCallBack);
        }
    }

    public void updateAlbum(List<YLSectionModel> sectionModel) {
        YLComparatorSection comparator = new YLComparatorSection();
        // Sorts the caller's list in place with the section comparator before a fresh adapter is
        // set.
        Collections.sort(sectionModel, comparator);
        YLAlbumAdapter adapter = new YLAlbumAdapter(mActivity, sectionModel,device_width);
        mLvAlbum.setAdapter(adapter);


    }

    /**
     * One callback serves all four request tags. onBefore and onAfter show and dismiss the
     * progress dialog only for GET_CP, so the background page loads show no dialog.
     */
    OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
            if (tag.equals(GET_CP)) {
                YLDialogUtils.showDialog(mActivity, "点播中...");
            }
        }

        @Override
        public void onAfter(Object tag) {
            if (tag.equals(GET_CP)) {
                YLDialogUtils.dismissDialog();
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // Every failed request, whatever its tag, shows the same generic error toast.
            YLToaster.showShortToast(mActivity, mActivity.getString(R.string.request_error));
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (response != null) {
                Log.i(TAG, "response:" + response.toString() + "----tag:" + tag);
                if (tag.toString().equals(GET_BANNER)) {
                    YLTagBean tagBean = YLJsonParseUtil.json2Object(response.toString(), YLTagBean.class);
                    // The reply is drawn first, then written to the cache. Each entry gets type
                    // BANNER and an empty parent name. The old banner rows are deleted and the new
                    // ones inserted only when the list is non-empty, so an empty reply keeps the
                    // previous cache.
                    if (tagBean != null && tagBean.getErrorCode() == 0) {
                        if (tagBean.getList() != null) {
                            updateBanner(tagBean.getList());
                            //存入数据库
                            List<YLTagContentDB> local_tagBanners = new ArrayList<>();
                            for (YLTagContentDB local : tagBean.getList()) {
                                local.setType(AlbumTagEnum.BANNER.getName());
                                local.setParentName("");
                                local_tagBanners.add(local);
                            }
                            if (local_tagBanners.size() > 0) {
                                YLKARDBHelper.newInstance(mActivity).deleteTagContentByType(AlbumTagEnum.BANNER.getName());
                                YLKARDBHelper.newInstance(mActivity).insertTagContentList(local_tagBanners);
                            }
                        }
                    } else {
                        // A parsed reply with a non-zero code shows the server's message; a reply
                        // that fails to parse shows the generic error.
                        if (tagBean != null) {
                            YLToaster.showShortToast(mActivity, tagBean.getMessage());
                        } else {
                            YLToaster.showShortToast(mActivity, getString(R.string.request_error));
                        }
                    }
                } else if (tag.toString().equals(GET_ALBUM)) {
                    YLSectionModelBean sectionModelBean = YLJsonParseUtil.json2Object(response.toString(), YLSectionModelBean.class);
                    // Albums are only drawn; a failed or non-zero reply shows the generic error.
                    if (sectionModelBean != null && sectionModelBean.getErrorCode() == 0) {
                        if (sectionModelBean.getResult() != null) {
                            updateAlbum(sectionModelBean.getResult());
                        }
                    } else {
                        YLToaster.showShortToast(mActivity, getString(R.string.request_error));
                    }
                }else if (tag.toString().equals(GET_CATEGORY)) {
                    YLTagBean tagBean = YLJsonParseUtil.json2Object(response.toString(), YLTagBean.class);
                    // Same as the banner branch, but the rows are stored with type CATEGORY, so
                    // each type's cache is replaced independently.
                    if (tagBean != null && tagBean.getErrorCode() == 0) {
                        if (tagBean.getList() != null) {
                            updateCategory(tagBean.getList());
                            //存入数据库
                            List<YLTagContentDB> local_tagCategorys = new ArrayList<>();
                            for (YLTagContentDB local : tagBean.getList()) {
                                local.setType(AlbumTagEnum.CATEGORY.getName());
                                local.setParentName("");
                                local_tagCategorys.add(local);
                            }
                            if (local_tagCategorys.size() > 0) {
                                YLKARDBHelper.newInstance(mActivity).deleteTagContentByType(AlbumTagEnum.CATEGORY.getName());
                                YLKARDBHelper.newInstance(mActivity).insertTagContentList(local_tagCategorys);
                            }
                        }
                    } else {
                        if (tagBean != null) {
                            YLToaster.showShortToast(mActivity, tagBean.getMessage());
                        } else {
                            YLToaster.showShortToast(mActivity, getString(R.string.request_error));
                        }
                    }
                }else if (tag.equals(GET_CP)) {
                    YLCSCResponseCommonBean responseCommonBean = YLJsonParseUtil.json2Object(response.toString(), YLCSCResponseCommonBean.class);
                    if (responseCommonBean != null) {
                        // Code 0 opens the music screen with the SEARCH play-list type and the
                        // saved image url. Codes 3008 and 4001 show the device-offline string; any
                        // other code shows the server message.
                        if (responseCommonBean.getErrorCode() == 0) {
                            Intent intent = new Intent(mActivity, YLMusicActivity.class);
                            intent.putExtra("plType", YLPlayListEnum.SEARCH.getType());
                            intent.putExtra("music_avatar",url);
                            mActivity.startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
                        }else if (responseCommonBean.getErrorCode() == 3008||responseCommonBean.getErrorCode() == 4001){
                            YLToaster.showShortToast(mActivity,mActivity.getString(R.string.device_off_line));
                        }  else {
                            YLToaster.showShortToast(mActivity, responseCommonBean.getMessage());
                        }
                    } else {
                        YLToaster.showShortToast(mActivity, mActivity.getString(R.string.request_error));
                    }
                }
            } else {
                // A null reply for any tag shows the generic error.
                YLToaster.showShortToast(mActivity, getString(R.string.request_error));
            }
        }
    };

    YLApplication.OnNetWorkChangeListener onNetWorkChangeListener = new YLApplication.OnNetWorkChangeListener() {
        @Override
        public void onNetWorkStatusChange(int status) {
            // Any status other than -1 refetches only the album sections; banners and categories
            // are not reloaded on network change.
            if (status != -1) {
                getAlbum();
            }
        }
    };



    @Override
    public void onDestroy() {
        // Cancels the banner, album and category requests by tag and unregisters the network
        // listener before the fragment is torn down.
        OkHttpUtils.getInstance().cancelTag(GET_BANNER);
        OkHttpUtils.getInstance().cancelTag(GET_ALBUM);
        OkHttpUtils.getInstance().cancelTag(GET_CATEGORY);
        YLApplication.getInstance().removeOnNetWorkChangeListener(onNetWorkChangeListener);
        super.onDestroy();
    }
}
