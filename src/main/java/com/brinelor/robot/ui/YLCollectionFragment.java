/*
 * Shows the bound device's favorites in a paged list and starts playback of a tapped entry.
 * onResume reads the remembered selection, resets the loaded count mCts to 0 and requests the
 * first page, and pulling up requests further pages with that count. List requests and the play
 * request all answer through okCallBack, which picks a branch by request tag: the first page
 * rebuilds the list and adapter, further pages append, and a play answer highlights the row and
 * opens the music screen. The tap handler stores the row position and fID in fields so the play
 * answer can use them when it arrives.
 */
package com.brinelor.robot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.brinelor.robot.adapter.YLCollectionAdapter;
import com.brinelor.robot.model.YLCSCResponseCommonBean;
import com.brinelor.robot.model.YLDeviceStatusBean;
import com.brinelor.robot.model.YLFavoriteBean;
import com.brinelor.robot.model.YLFavoriteContent;
import com.brinelor.robot.model.YLPlayListEnum;
import com.brinelor.robot.model.YLSelectStoryData;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLToaster;
import com.unisound.unikar.karlibrary.model.MusicCommonInfo;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 收藏页面
 */

public class YLCollectionFragment extends YLBaseV4Fragment {
    /**
     * These strings are the request tags. They route responses in okCallBack and let onDestroy
     * cancel pending requests.
     */
    private final String GET_COLLECTION = "get_collection";
    private final String GET_COLLECTION_MORE = "get_collection_more";
    private final String GET_CP = "get_cp";

    /**
     * Cached root view; onCreateView inflates and wires it only the first time, so later calls
     * return the same view without running initView again.
     */
    private View mView;
    /**
     * Set in onAttach by a cast, so a host activity that is not a YLBaseActivity fails there with
     * a ClassCastException.
     */
    private YLBaseActivity mActivity;
    private ListView mListView;
    private RelativeLayout mRlNothing;
    private XRefreshView mRefreshView;
    /**
     * Each new adapter is handed this list; the more-page branch appends here and then only calls
     * notifyDataSetChanged on the existing adapter instead of building a new one.
     */
    private List<YLFavoriteContent> mFavoriteList = new ArrayList<>();

    private YLCollectionAdapter mAdapter;
    /**
     * Number of favorites loaded so far, passed to HttpUtils.getCollection with every list
     * request; onResume resets it to 0, and each successful list answer sets it to the list size.
     */
    private int mCts = 0;
    private int pageSize = 16;
    /**
     * mClickPosition and mClickFID are written on a tap and read back only when the GET_CP answer
     * arrives, because the callback gets no row data of its own.
     */
    private int mClickPosition;
    private long mClickFID;
    /**
     * fID of the program to highlight, or -1 for none; onResume sets it only when a selection is
     * stored and the device counts as online.
     */
    private long mSelectFID = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (YLBaseActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.yl_fragment_collection, container, false);
            initView(mView);
        }
        return mView;
    }

    /**
     * 获取设备是否在线
     *
     * @return true:在线
     */
    private boolean getDeviceStatus() {
        // Reports offline when no udId is stored or when the cached status entry for that udId has
        // online == 2. Any other case returns true, including a status cache that parses to null
        // or has no entry for the udId. Example: udId "d1" with cached entry {udid "d1", online 2}
        // gives false, while online 1 gives true.
        boolean isOnLine = true;
        String udId = SharedPreferencesHelper.getUdId(mActivity);
        if (udId == null || udId.equals("")) {
            isOnLine = false;
            return isOnLine;
        }
        // Reads the status cached in preferences, so no network request is made here.
        List<YLDeviceStatusBean.DeviceStatus> status = YLJsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(mActivity));
        if (status != null) {
            for (YLDeviceStatusBean.DeviceStatus ds : status) {
                if (udId.equals(ds.getUdid()) && ds.getOnline() == 2) {
                    isOnLine = false;
                    break;
                }
            }
        }
        return isOnLine;
    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.listView);
        mRlNothing = (RelativeLayout) view.findViewById(R.id.rl_nothing);
        mRefreshView = (XRefreshView) view.findViewById(R.id.custom_view);
        // Only pull-up loading is enabled. Auto refresh stays off because onResume already
        // requests the first page.
        mRefreshView.setPullRefreshEnable(false);
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mRefreshView.setAutoRefresh(false);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Uses the more-page tag, so the answer is appended to the list and onAfter stops
                // the load-more animation.
                getCollection(GET_COLLECTION_MORE);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps before the first page has produced an adapter are ignored.
                if (null == mAdapter) {
                    return;
                }
                YLFavoriteContent favoriteContent = mAdapter.mList.get(position);
                // Repeats the checks in getDeviceStatus but shows a toast for each case: one when
                // no device is bound, and one when the cached status says the device is offline.
                String udId = SharedPreferencesHelper.getUdId(mActivity);
                if (udId == null || udId.equals("")) {
                    YLToaster.showShortToast(mActivity, "请先绑定设备");
                    return;
                }
                List<YLDeviceStatusBean.DeviceStatus> status = YLJsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(mActivity));
                if (status != null) {
                    for (YLDeviceStatusBean.DeviceStatus ds : status) {
                        if (udId.equals(ds.getUdid()) && ds.getOnline() == 2) {
                            YLToaster.showShortToast(mActivity, getString(R.string.device_off_line));
                            return;
                        }
                    }
                }
                // The position is stored before the null check on the entry, so it is updated even
                // when no play request follows.
                mClickPosition = position;
                if (null == favoriteContent) {
                    return;
                }
                if (TextUtils.isEmpty("" + favoriteContent.getfID())) {
                    return;
                }
                play(favoriteContent.getfID());
            }
        });
        // The list starts visible; getCollection and the list answers switch to the placeholder
        // when there is no device or no data.
        mRlNothing.setVisibility(View.GONE);
        mRefreshView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The selected program is stored as JSON under "select_program" in the "karrobot_shared"
        // preferences and parsed into YLSelectStoryData.
        SharedPreferences prefs = mActivity.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
        String story_json = prefs.getString("select_program", "");
        YLSelectStoryData selectStoryData = YLJsonParseUtil.json2Object(story_json, YLSelectStoryData.class);
        if (selectStoryData != null && getDeviceStatus()) {
            mSelectFID = selectStoryData.getfID();
        } else {
            mSelectFID = -1L;
        }
        // A new visit starts again from the first page. Load-more is re-enabled because an earlier
        // empty answer may have turned it off.
        mCts = 0;
        mRefreshView.setPullLoadEnable(true);
        getCollection(GET_COLLECTION);
    }

    /**
     * true shows the list and hides the placeholder; false does the reverse.
     */
    public void updateView(boolean isShow) {
        if (isShow) {
            mRlNothing.setVisibility(View.GONE);
            mRefreshView.setVisibility(View.VISIBLE);
        } else {
            mRlNothing.setVisibility(View.VISIBLE);
            mRefreshView.setVisibility(View.GONE);
        }
    }

    /**
     * With no bound device it shows the placeholder and sends nothing. Otherwise the stored udId
     * is split on commas into one id per entry, for example "a,b" becomes ["a","b"]. That list is
     * sent both as JSON inside MusicCommonInfo and as a separate argument.
     */
    public void getCollection(String tag) {
        String udId = SharedPreferencesHelper.getUdId(mActivity);
        if (udId == null || udId.equals("")) {
            mRlNothing.setVisibility(View.VISIBLE);
            mRefreshView.setVisibility(View.GONE);
            return;
        } else {
            mRlNothing.setVisibility(View.GONE);
            mRefreshView.setVisibility(View.VISIBLE);
        }

        String[] udIds = udId.split(",");
        List<String> uid = new ArrayList<>();
        if (udIds != null) {
            for (String s : udIds) {
                uid.add(s);
            }
        }

        MusicCommonInfo musicCommonInfo = new MusicCommonInfo();
        musicCommonInfo.setUid(YLJsonParseUtil.object2Json(uid));
        musicCommonInfo.setRp("");
        musicCommonInfo.setUserType(1);

        // The tag passed here decides which branch of okCallBack handles the answer, and onDestroy
        // uses it to cancel the request.
        HttpUtils.getCollection(mActivity, mCts, musicCommonInfo, uid, tag, okCallBack);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending list and play requests are cancelled by tag, so a late play answer cannot open
        // the player from a detached fragment.
        OkHttpUtils.getInstance().cancelTag(GET_COLLECTION);
        OkHttpUtils.getInstance().cancelTag(GET_COLLECTION_MORE);
        OkHttpUtils.getInstance().cancelTag(GET_CP);
    }

    /**
     * When judgeClikFast returns true the tap is dropped and mClickFID keeps its old value.
     * Otherwise the fID is stored for the GET_CP answer, and the collection playlist type is sent
     * as a string.
     */
    public void play(long fID) {
        if (judgeClikFast()) {
            return;
        }
        mClickFID = fID;
        HttpUtils.playNew(fID, "", YLPlayListEnum.COLLECTION.getType() + "", mActivity, GET_CP, okCallBack);
    }

    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {
            // Only pull-up requests start the load-more animation, so only their completion stops
            // it.
            if (tag.equals(GET_COLLECTION_MORE)) {
                mRefreshView.stopLoadMore();
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {

        }

        @Override
        public void onResponse(Object response, Object tag) {
            // First page: the list is cleared and refilled with every non-null group in the result
            // map, taken in the map's key order. mCts then becomes the total item count.
            if (tag.equals(GET_COLLECTION)) {
                YLFavoriteBean favoriteBean = YLJsonParseUtil.json2Object(response.toString(), YLFavoriteBean.class);
                if (favoriteBean != null && favoriteBean.getErrorCode() == 0) {
                    if (null != favoriteBean.getResult()) {
                        if (null == mFavoriteList) {
                            mFavoriteList = new ArrayList<>();
                        } else {
                            mFavoriteList.clear();
                        }
                        for (String key : favoriteBean.getResult().keySet()) {
                            if (null == favoriteBean.getResult().get(key)) {
                                continue;
                            }
                            mFavoriteList.addAll(favoriteBean.getResult().get(key));
                        }

                        mCts = mFavoriteList.size();

                        // An empty first page turns off further loading, shows the placeholder and
                        // still installs an adapter over the empty list.
                        if (mFavoriteList.size() == 0) {
                            mRefreshView.setPullLoadEnable(false);
                        }

                        // A fresh adapter is built on each first-page answer, so row state held by
                        // the old adapter is dropped.
                        mAdapter = new YLCollectionAdapter(mActivity, mFavoriteList, YLCollectionFragment.this);
                        mListView.setAdapter(mAdapter);

                        if (mFavoriteList.size() == 0) {
                            mRlNothing.setVisibility(View.VISIBLE);
                            mRefreshView.setVisibility(View.GONE);
                        } else {
                            mRlNothing.setVisibility(View.GONE);
                            mRefreshView.setVisibility(View.VISIBLE);

                            // Scrolls to and highlights the first row whose fID matches the
                            // remembered selection. Example: if mSelectFID is 42 and the third row
                            // has fID 42, row index 2 is selected.
                            if (mSelectFID != -1) {
                                for (int i = 0; i < mFavoriteList.size(); i++) {
                                    if (mFavoriteList.get(i).getfID() == mSelectFID) {
                                        mListView.setSelection(i);
                                        mAdapter.setSelectedIndex(i);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        mRefreshView.setPullLoadEnable(false);
                        mRlNothing.setVisibility(View.VISIBLE);
                        mRefreshView.setVisibility(View.GONE);
                    }
                } else {
                    // A parse failure shows the generic error; a server error shows the server's
                    // message. The current list is left unchanged in both cases.
                    if (null != favoriteBean) {
                        YLToaster.showShortToast(mActivity, favoriteBean.getMessage());
                    } else {
                        YLToaster.showShortToast(mActivity, getString(R.string.request_error));
                    }
                }
            } else if (tag.equals(GET_COLLECTION_MORE)) {
                // More pages: groups are appended without clearing, so mCts grows to the combined
                // total. Example: 16 loaded plus 10 returned gives 26 for the next request.
                YLFavoriteBean favoriteBean = YLJsonParseUtil.json2Object(response.toString(), YLFavoriteBean.class);
                if (favoriteBean != null && favoriteBean.getErrorCode() == 0) {
                    if (null != favoriteBean.getResult()) {
                        if (null == mFavoriteList) {
                            mFavoriteList = new ArrayList<>();
                        }
                        for (String key : favoriteBean.getResult().keySet()) {
                            if (null == favoriteBean.getResult().get(key)) {
                                continue;
                            }
                            mFavoriteList.addAll(favoriteBean.getResult().get(key));
                        }

                        mCts = mFavoriteList.size();

                        // The adapter is built here only when no earlier first page produced one;
                        // otherwise the rows already shown are refreshed.
                        if (null == mAdapter) {
                            mAdapter = new YLCollectionAdapter(mActivity, mFavoriteList, YLCollectionFragment.this);
                            mListView.setAdapter(mAdapter);
                            if (mFavoriteList.size() == 0) {
                                mRlNothing.setVisibility(View.VISIBLE);
                                mRefreshView.setVisibility(View.GONE);
                            } else {
                                mRlNothing.setVisibility(View.GONE);
                                mRefreshView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }

                        // Loading stops only when the result map has no keys. A map whose groups
                        // are all empty adds no rows and leaves loading enabled.
                        if (favoriteBean.getResult().size() == 0) {
                            mRefreshView.setPullLoadEnable(false);
                        }

                        // The highlight is searched again over the whole list, so a remembered
                        // program that arrives on a later page still gets selected.
                        if (mSelectFID != -1) {
                            for (int i = 0; i < mFavoriteList.size(); i++) {
                                if (mFavoriteList.get(i).getfID() == mSelectFID) {
                                    mListView.setSelection(i);
                                    mAdapter.setSelectedIndex(i);
                                    break;
                                }
                            }
                        }
                    } else {
                        // A null result map on a later page ends loading but keeps the rows
                        // already shown.
                        mRefreshView.setPullLoadEnable(false);
                    }
                } else {
                    if (null != favoriteBean) {
                        YLToaster.showShortToast(mActivity, favoriteBean.getMessage());
                    } else {
                        YLToaster.showShortToast(mActivity, getString(R.string.request_error));
                    }
                }
            } else if (tag.equals(GET_CP)) {
                // Play answer: on success it marks the tapped row from mClickPosition, calls the
                // two-argument play with the stored fID, and opens YLMusicActivity with the
                // collection playlist type and a slide-left transition.
                YLCSCResponseCommonBean responseCommonBean = YLJsonParseUtil.json2Object(response.toString(), YLCSCResponseCommonBean.class);
                if (null != responseCommonBean) {
                    if (responseCommonBean.getErrorCode() == 0) {
                        // mAdapter is used without a null check; this relies on the tap handler,
                        // which returns early when no adapter exists yet.
                        mAdapter.setSelectedIndex(mClickPosition);
                        play(mClickFID, mActivity);
                        Intent intent = new Intent(mActivity, YLMusicActivity.class);
                        intent.putExtra("plType", YLPlayListEnum.COLLECTION.getType());
                        startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.yl_push_left_in,
                                R.anim.yl_push_left_out);
                    } else {
                        // A non-zero error code shows the server's message and does not open the
                        // player.
                        YLToaster.showShortToast(mActivity, responseCommonBean.getMessage());
                    }
                } else {
                    YLToaster.showShortToast(mActivity, getString(R.string.request_error));
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request codes are handled here; results only reach the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the row position it was built with in pos.
     */
    class ViewClick implements View.OnClickListener {
        private int pos;

        public ViewClick(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            v.getId();
        }
    }
}
