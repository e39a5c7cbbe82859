/*
 * Shows the bound device's play history as a paged list that loads more on pull-up, and lets the
 * user request playback of a listed item on the device. onResume resets paging and calls
 * getHistory with the GET_HISTORY tag, and the load-more listener calls it with GET_HISTORY_MORE.
 * Every response, including the play request's, goes to the shared okCallBack, which picks its
 * branch by the tag echoed back. A first page replaces mPlayList and builds a new adapter, while
 * later pages are appended to it. A row click checks that a device is bound and not offline, then
 * play() sends a GET_CP request; on success the row is highlighted and YLMusicActivity is opened.
 */
package com.brinelor.robot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.andview.refreshview.XRefreshView;
import com.brinelor.robot.R;
import com.brinelor.robot.adapter.YLHistoryStoryAdapter;
import com.brinelor.robot.model.YLCSCResponseCommonBean;
import com.brinelor.robot.model.YLDeviceStatusBean;
import com.brinelor.robot.model.YLHistoryListBean;
import com.brinelor.robot.model.YLPlayListEnum;
import com.brinelor.robot.model.YLPlayerList.PlayingItemVO;
import com.brinelor.robot.model.YLSelectStoryData;
import com.brinelor.robot.util.YLComparatorMusic;
import com.brinelor.robot.util.YLDialogUtils;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLToaster;
import com.unisound.unikar.karlibrary.model.MusicCommonInfo;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLHistoryFragment extends YLBaseV4Fragment{

    /**
     * Set in onAttach by a cast, so the host activity must be a YLBaseActivity or attaching throws
     * ClassCastException.
     */
    private YLBaseActivity mActivity;

    private ListView mLvHistory;
    private RelativeLayout mRlNothing;
    private XRefreshView mRefreshView;
    private YLHistoryStoryAdapter mAdapter;
    /**
     * Written by play() and read when the GET_CP response arrives, so it holds the id of the most
     * recent play request.
     */
    private long mClickFID;
    /**
     * Recorded in the item click handler before the play request, then used by the GET_CP success
     * branch to highlight that row.
     */
    private int mClickPosition;



    /**
     * Cached so that a repeated onCreateView returns the same inflated view without running
     * initView again.
     */
    private View view;
    /**
     * The tags are passed with each request and handed back to okCallBack to tell the responses
     * apart; onDestroy also cancels requests by them.
     */
    private final String GET_CP = "get_cp";
    private final String GET_HISTORY = "get_history";
    private final String GET_HISTORY_MORE = "get_history_more";//加载更多
    /**
     * -1 means no row is to be highlighted; otherwise it is compared against item ids after each
     * page loads.
     */
    private long select_fID = -1;

    private int pageSize = 30;
    /**
     * Page index sent with the next request; it rises by one per non-null result, so after the
     * first page load-more asks for page 1, then 2.
     */
    private int pageNo = 0;


    List<PlayingItemVO> mPlayList = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (YLBaseActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and view setup happen only on the first call.
        if(view == null){
            view = inflater.inflate(R.layout.yl_fragment_history,container,false);
            initView();
        }
        return view;
    }

    private void initView(){
        pageNo = 0;
        mRlNothing = (RelativeLayout)view.findViewById(R.id.rl_nothing);
        mLvHistory = (ListView)view.findViewById(R.id.lv_history);
        mRefreshView = (XRefreshView)view.findViewById(R.id.custom_view);
        mRefreshView.setPullRefreshEnable(false);//禁用下拉刷新
        mRefreshView.setPullLoadEnable(true);//启用上拉加载
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);//禁用下拉刷新时是否可以移动 header
        mRefreshView.setAutoRefresh(false);//不自动刷新
        // Pull-down refresh is disabled, so only onLoadMore does work here.
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {

            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Requests the next page using the current pageNo; the footer is stopped in
                // okCallBack.onAfter.
                getHistory(GET_HISTORY_MORE);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);

            }
        });
        mLvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter exists only after a successful first-page or load-more response, so
                // clicks before that are ignored.
                if(mAdapter == null)
                    return;
                PlayingItemVO item = mAdapter.mList.get(position);
                String udid = SharedPreferencesHelper.getUdId(mActivity);
                // Without a bound device id no play request is possible, so the user is asked to
                // bind one.
                if(udid == null || udid.equals("")){
                    YLToaster.showShortToast(mActivity,"请先绑定设备");
                    return;
                }
                // The device status list is parsed from stored JSON; a null result skips the check
                // and lets the click proceed.
                List<YLDeviceStatusBean.DeviceStatus> deviceStatusList = YLJsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(mActivity));
                if(deviceStatusList!=null){
                    for(YLDeviceStatusBean.DeviceStatus deviceStatus:deviceStatusList){
                        // An entry for this device with online value 2 is treated as offline and
                        // blocks playback.
                        if(udid.equals(deviceStatus.getUdid())&&deviceStatus.getOnline()==2){
                            YLToaster.showShortToast(mActivity,getString(R.string.device_off_line));
                            return;
                        }
                    }
                }
                // Stored before the request because the GET_CP response needs it to mark the
                // played row.
                mClickPosition = position;
                if(item != null && !TextUtils.isEmpty(item.getId() +"")){
                    play(item.getId());
                }
            }
        });
        // The list area is shown by default; each history response then decides between it and the
        // empty view.
        mRlNothing.setVisibility(View.GONE);
        mRefreshView.setVisibility(View.VISIBLE);
    }


    /**
     *历史记录请求
     */
    private void getHistory(String tag){
        // Without a bound device id no request is sent and the empty view replaces the list.
        String udID = SharedPreferencesHelper.getUdId(mActivity);
        if (udID != null && !udID.equals("")) {

            MusicCommonInfo musicCommonInfo = new MusicCommonInfo();
            musicCommonInfo.setUid(udID);
            musicCommonInfo.setRp("");
            musicCommonInfo.setUserType(1);
            HttpUtils.getHistoryList(mActivity,musicCommonInfo,udID,pageNo,pageSize,tag,okCallBack);
        }else{
            if(mRlNothing!=null)
                mRlNothing.setVisibility(View.VISIBLE);
            if(mRefreshView!=null)
                mRefreshView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored selected program's id becomes the highlight target only when getDeviceStatus
        // reports the device as usable; otherwise highlighting is turned off with -1.
        String story_json = mActivity.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE).getString("select_program","");
        YLSelectStoryData selectStoryData = YLJsonParseUtil.json2Object(story_json, YLSelectStoryData.class);
        if(selectStoryData !=null && getDeviceStatus()){
            select_fID = selectStoryData.getfID();
        }else{
            select_fID = -1;
        }
        // Each resume restarts from the first page and re-enables load-more, which an earlier
        // empty or null result may have disabled.
        pageNo = 0;
        mRefreshView.setPullLoadEnable(true);
        getHistory(GET_HISTORY);
    }

    /*
                 * 获取设备在线状态
                 * */
    private boolean getDeviceStatus(){
        String udId = SharedPreferencesHelper.getUdId(mActivity);
        if(udId == null || udId.equals("")){
            return false;
        }
        List<YLDeviceStatusBean.DeviceStatus> deviceStatusList = YLJsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(mActivity));
        if(deviceStatusList !=null){
            for(YLDeviceStatusBean.DeviceStatus deviceStatus:deviceStatusList){
                if(udId.equals(deviceStatus.getUdid())&&deviceStatus.getOnline() == 2){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shared by all three request kinds; onBefore and onAfter pair up to show and hide the play
     * dialog and to end the load-more footer.
     */
    OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
            // A progress dialog is shown only for play requests and is dismissed in onAfter.
            if(tag.equals(GET_CP)){
                YLDialogUtils.showDialog(mActivity,"点播中...");
            }
        }

        @Override
        public void onAfter(Object tag) {
            if(tag.equals(GET_CP)){
                YLDialogUtils.dismissDialog();
            }
            if(tag.equals(GET_HISTORY_MORE)){
                mRefreshView.stopLoadMore();
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // Every failed request gets the same toast; the list and views are left as they were.
            YLToaster.showShortToast(mActivity, getString(R.string.request_error));
        }

        @Override
        public void onResponse(Object response, Object tag) {
            // First page: the list is rebuilt rather than appended to.
            if(tag.equals(GET_HISTORY)){
                YLHistoryListBean playerListBean = YLJsonParseUtil.json2Object(response.toString(), YLHistoryListBean.class);
                if(playerListBean!=null&&playerListBean.getErrorCode() == 0){
                    if(playerListBean.getResult()!=null){
                        // pageNo is raised before the size check, so an empty first page sets it
                        // back to 0 and also disables load-more.
                        pageNo ++;
                        if(mPlayList ==null){
                            mPlayList = new ArrayList<>();
                        }else{
                            mPlayList.clear();
                        }
                        YLComparatorMusic comparator = new YLComparatorMusic();
                        List<PlayingItemVO> temp_playList = playerListBean.getResult();
                        // Each page is sorted on its own before it is added, so a later page is
                        // appended after the earlier rows, not merged into their order.
                        Collections.sort(temp_playList, comparator);
                        mPlayList.addAll(temp_playList);
                        if(mPlayList.size() == 0){
                            pageNo = 0;
                            mRefreshView.setPullLoadEnable(false);
                        }
                        // A new adapter is built on every first-page response, so the click
                        // handler always reads the current list.
                        mAdapter = new YLHistoryStoryAdapter(mActivity, mPlayList);
                        mLvHistory.setAdapter(mAdapter);
                        if(mPlayList.size() == 0){
                            mRlNothing.setVisibility(View.VISIBLE);
                            mRefreshView.setVisibility(View.GONE);
                        }else{
                            mRlNothing.setVisibility(View.GONE);
                            mRefreshView.setVisibility(View.VISIBLE);
                            // Scrolls to and highlights the first row whose id matches the
                            // selected program; return ends the callback once it is found.
                            if(select_fID != -1){
                                for(int i = 0; i < mPlayList.size(); i++){
                                    if(mPlayList.get(i).getId() == select_fID){
                                        mLvHistory.setSelection(i);
                                        mAdapter.setSelectedIndex(i);
                                        return;
                                    }
                                }
                            }
                        }
                    }else{
                        // A null result is treated as no history: load-more stops and the empty
                        // view is shown.
                        mRefreshView.setPullLoadEnable(false);
                        mRlNothing.setVisibility(View.VISIBLE);
                        mRefreshView.setVisibility(View.GONE);
                    }
                }else if(playerListBean!=null){
                    // A non-zero error code shows the server's own message.
                    YLToaster.showShortToast(mActivity, playerListBean.getMessage());
                }else{
                    YLToaster.showShortToast(mActivity, getString(R.string.request_error));
                }
            }else if(tag.equals(GET_HISTORY_MORE)){
                YLHistoryListBean playerListBean_more = YLJsonParseUtil.json2Object(response.toString(), YLHistoryListBean.class);
                if(playerListBean_more!=null&&playerListBean_more.getErrorCode() == 0){
                    if(playerListBean_more.getResult()!= null){
                        pageNo ++;
                        if(mPlayList ==null){
                            mPlayList = new ArrayList<>();
                        }
                        YLComparatorMusic comparator = new YLComparatorMusic();
                        List<PlayingItemVO> temp_playList = playerListBean_more.getResult();
                        Collections.sort(temp_playList, comparator);
                        mPlayList.addAll(temp_playList);
                        // When no adapter exists yet, this page creates it and sets the list or
                        // empty view; otherwise the adapter is told its shared list grew.
                        if(mAdapter == null){
                            mAdapter = new YLHistoryStoryAdapter(mActivity, mPlayList);
                            mLvHistory.setAdapter(mAdapter);
                            if(mPlayList.size() == 0){
                                mRlNothing.setVisibility(View.VISIBLE);
                                mRefreshView.setVisibility(View.GONE);
                            }else{
                                mRlNothing.setVisibility(View.GONE);
                                mRefreshView.setVisibility(View.VISIBLE);
                            }
                        }else{
                            mAdapter.notifyDataSetChanged();
                        }
                        // An empty page marks the end of the history, so pull-up loading is
                        // switched off.
                        if(playerListBean_more.getResult().size() == 0){
                            mRefreshView.setPullLoadEnable(false);
                        }
                        if(select_fID != -1){
                            // The whole list is scanned again, so each load-more scrolls back to
                            // the selected row if it is present.
                            for(int i = 0; i < mPlayList.size(); i++){
                                if(mPlayList.get(i).getId() == select_fID){
                                    mLvHistory.setSelection(i);
                                    mAdapter.setSelectedIndex(i);
                                    return;
                                }
                            }
                        }
                    }else{
                        mRefreshView.setPullLoadEnable(false);
                    }
                }else if(playerListBean_more!=null){
                    YLToaster.showShortToast(mActivity, playerListBean_more.getMessage());
                }else{
                    YLToaster.showShortToast(mActivity, getString(R.string.request_error));
                }
            }else if(tag.equals(GET_CP)){
                YLCSCResponseCommonBean responseCommonBean = YLJsonParseUtil.json2Object(response.toString(),YLCSCResponseCommonBean.class);
                if(responseCommonBean != null){
                    if(responseCommonBean.getErrorCode() == 0){
                        // Only on a zero error code is the clicked row highlighted and the music
                        // screen opened with the history play-list type as its plType extra.
                        mAdapter.setSelectedIndex(mClickPosition);
                        play(mClickFID, mActivity);
                        Intent intent = new Intent(mActivity,YLMusicActivity.class);
                        intent.putExtra("plType",YLPlayListEnum.HISTORY.getType());
                        startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.yl_push_left_in,R.anim.yl_push_left_out);
                    }else{
                        YLToaster.showShortToast(mActivity, responseCommonBean.getMessage());
                    }
                }else{
                    YLToaster.showShortToast(mActivity, getString(R.string.request_error));
                }
            }
        }
    };

    class ViewClick implements View.OnClickListener{
        private int pos;
        public ViewClick(int pos){
            this.pos = pos;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()){

            }
        }
    }

    /**
     * 点播故事
     *
     * @param fID 故事 fid
     */
    public void play(long fID) {
        // Returns without sending anything when judgeClikFast() reports true, so the stored fID
        // stays that of the last request sent.
        if (judgeClikFast()) return;
        mClickFID = fID;
        // The GET_CP tag routes the result to okCallBack's play branch and makes it show the
        // progress dialog.
        HttpUtils.playNew(fID, "", YLPlayListEnum.HISTORY.getType()+"", mActivity, GET_CP, okCallBack);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending list and play requests are cancelled so their responses do not reach this
        // fragment's views after it is destroyed.
        OkHttpUtils.getInstance().cancelTag(GET_HISTORY);
        OkHttpUtils.getInstance().cancelTag(GET_HISTORY_MORE);
        OkHttpUtils.getInstance().cancelTag(GET_CP);
    }
}
