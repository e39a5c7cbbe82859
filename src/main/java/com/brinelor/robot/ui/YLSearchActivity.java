/*
 * Searches audio content by keyword, shows the results in a paged list, and starts playback of a
 * tapped item on the bound device. On creation it loads up to 10 hot words as clickable labels.
 * Typing a query and pressing the search key, or tapping a label, resets paging and sends the
 * first page request. Every network request shares one callback, which tells them apart by string
 * tag: first page, next page, play command or hot words. mPageIndex and mAudioContentList are
 * shared by the first-page and load-more paths, so a load-more fetches the page after the last one
 * received.
 */
package com.brinelor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.brinelor.robot.R;
import com.brinelor.robot.adapter.YLSearchAdapter;
import com.brinelor.robot.dao.YLHistoryStory;
import com.brinelor.robot.dao.YLKARDBHelper;
import com.brinelor.robot.model.YLAudioBean;
import com.brinelor.robot.model.YLAudioContent;
import com.brinelor.robot.model.YLCSCResponseCommonBean;
import com.brinelor.robot.model.YLDeviceStatusBean;
import com.brinelor.robot.model.YLHotWordBean;
import com.brinelor.robot.model.YLPlayListEnum;
import com.brinelor.robot.model.YLSelectStoryData;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.view.YLLineFeedLinearLayout;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLSearchActivity extends YLBaseActivity implements TextView.OnEditorActionListener {
    private ListView listView;

    private YLSearchAdapter adapter;
    /**
     * Request tags. okCallBack compares each response's tag against these to pick its handling,
     * and onDestroy cancels the two search tags.
     */
    private final String GET_SEARCH = "get_search";
    private final String GET_SEARCH_MORE = "get_search_more";
    private final String GET_CP = "get_cp";
    private final String HOT_WORD = "hot_word";
    /**
     * Rows behind the adapter. The first page of each search replaces this list, and each further
     * page is appended to it.
     */
    private List<YLAudioContent> mAudioContentList = new ArrayList<>();
    private TextView text_right;
    private EditText mEditSearch;
    private ImageView img_delete;

    /**
     * Query sent with every page request. It is set only when a search starts, so load-more keeps
     * using it even if the box text changes afterwards.
     */
    private String mKeyword = "";
    /**
     * Next page to request, counted from 1. It is reset to 1 for a new search and advanced after
     * each successful search response.
     */
    private int mPageIndex = 1;
    /**
     * Page length. A response with fewer rows than this is taken as the last page and turns off
     * load-more.
     */
    private int pageSize = 20;
    private XRefreshView mRefreshView;
    private List<String> mHotWord;
    private YLLineFeedLinearLayout mLfytTag;
    private LinearLayout mLlTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated into the base activity's rl_body container, and the base header
        // and divider views are hidden.
        View contentView = getLayoutInflater().inflate(R.layout.yl_activity_search, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.include_head).setVisibility(View.GONE);
        findViewById(R.id.view_line).setVisibility(View.GONE);
        findViewById(R.id.iv_line).setVisibility(View.GONE);

        initView();

        // Hot words are requested at once so the label panel can fill before the user types.
        getHotWord(HOT_WORD);
    }

    private void initView() {
        text_right = (TextView) findViewById(R.id.tv_right);
        text_right.setText(getText(R.string.cancel));
        text_right.setOnClickListener(this);

        img_delete = (ImageView) findViewById(R.id.img_delete);
        img_delete.setEnabled(false);
        img_delete.setVisibility(View.INVISIBLE);
        img_delete.setOnClickListener(this);

        mLlTag = (LinearLayout) findViewById(R.id.ll_tag);
        mLlTag.setVisibility(View.GONE);

        mLfytTag = (YLLineFeedLinearLayout) findViewById(R.id.lfyt_tag);

        mEditSearch = (EditText) findViewById(R.id.edit_search);
        mEditSearch.setOnEditorActionListener(this);
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Before each edit, the hot-word panel is shown over the list if any labels exist;
                // otherwise the result list is shown.
                if (mLfytTag.getChildCount() > 0) {
                    mLlTag.setVisibility(View.VISIBLE);
                    mLlTag.bringToFront();
                    mRefreshView.setVisibility(View.GONE);
                } else {
                    mLlTag.setVisibility(View.GONE);
                    mRefreshView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button is shown and clickable only while the box holds text.
                if (charSequence.toString().length() == 0) {
                    img_delete.setEnabled(false);
                    img_delete.setVisibility(View.INVISIBLE);
                } else {
                    img_delete.setEnabled(true);
                    img_delete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listView = (ListView) findViewById(R.id.listView);
        mRefreshView = (XRefreshView) findViewById(R.id.custom_view);
        // Only pull-up loading is used; pull-down refresh is disabled and its callback is empty.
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
                // Load-more requests page mPageIndex with the current mKeyword.
                getSearch(GET_SEARCH_MORE);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // position indexes mAudioContentList directly, which is the same list the
                    // adapter was built on.
                    YLAudioContent item = mAudioContentList.get(position);
                    // Playback needs a bound device: a missing or empty udid stops here with a
                    // toast.
                    String udid = SharedPreferencesHelper.getUdId(YLSearchActivity.this);
                    if (udid == null || udid.equals("")) {
                        YLToaster.showShortToast(YLSearchActivity.this, "请先绑定设备");
                        return;
                    }
                    String deviceStatus = SharedPreferencesUtils.getDeviceStatus(YLSearchActivity.this);
                    // Device states are stored as JSON. If the entry matching this udid has an
                    // online value of 2, the offline toast blocks playback; a missing or
                    // unparsable list skips the check.
                    List<YLDeviceStatusBean.DeviceStatus> deviceStatusList = YLJsonParseUtil.json2DeviceStatusArray(deviceStatus);
                    if (deviceStatusList != null) {
                        for (YLDeviceStatusBean.DeviceStatus status : deviceStatusList) {
                            if (udid.equals(status.getUdid())) {
                                if (status.getOnline() == 2) {
                                    YLToaster.showShortToast(YLSearchActivity.this, getString(R.string.device_off_line));
                                    return;
                                }
                            }
                        }
                    }
                    // The row is marked selected before playback starts, so it is highlighted
                    // before the play request goes out.
                    adapter.setSelectedIndex(position);
                    if (item == null || TextUtils.isEmpty(item.getFid() + "")) {
                        return;
                    }
                    // Each play is recorded in the local history table as not collected, stamped
                    // with the current time and the account id.
                    YLHistoryStory historyStory = new YLHistoryStory();
                    historyStory.setFid(item.getFid());
                    historyStory.setArtist(item.getArtist());
                    historyStory.setN(item.getN());
                    historyStory.setIsCollection(false);
                    historyStory.setModifyTime(System.currentTimeMillis());
                    historyStory.setUser(SharedPreferencesHelper.getAccountId(YLSearchActivity.this));
                    YLKARDBHelper.newInstance(YLSearchActivity.this).insertHistoryStory(historyStory);
                    play(item.getFid());
                }
            }
        });
    }

    /**
     * Returns early when judgeClikFast() reports true. Otherwise it calls the two-argument play,
     * then sends the play request tagged GET_CP with the search playlist type; the response to
     * that request opens the player.
     */
    public void play(long fID) {
        if (judgeClikFast()) {
            return;
        }
        play(fID, "");
        HttpUtils.playNew(fID, "", String.valueOf(YLPlayListEnum.SEARCH.getType()), this, GET_CP, okCallBack);
    }

    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
        }

        @Override
        public void onAfter(Object tag) {
            // Only a load-more request ends the refresh view's loading state here.
            if (tag.equals(GET_SEARCH_MORE)) {
                mRefreshView.stopLoadMore();
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.equals(GET_SEARCH)) {
                // An err of 0 means success. A null parse result or any other err shows a
                // request-error toast and leaves the page index unchanged.
                YLAudioBean audioBean = YLJsonParseUtil.json2Object(response.toString(), YLAudioBean.class);
                if (audioBean == null || audioBean.getErr() != 0) {
                    YLToaster.showShortToast(YLSearchActivity.this, getString(R.string.request_error));
                    return;
                }
                // Example: a first search with pageSize 20 asks for page 1; on success mPageIndex
                // becomes 2, which the next load-more requests.
                mPageIndex++;
                if (audioBean.getList() != null) {
                    // The first page replaces the list reference and a new adapter is built around
                    // it, so later pages appended to mAudioContentList show in this adapter.
                    mAudioContentList = audioBean.getList();

                    // Example: 13 rows is under 20, so pull-up loading is switched off; exactly 20
                    // rows leave it on.
                    if (mAudioContentList.size() < pageSize) {
                        mRefreshView.setPullLoadEnable(false);
                    }

                    adapter = new YLSearchAdapter(YLSearchActivity.this, mAudioContentList);
                    listView.setAdapter(adapter);

                    // An empty first page still installs an empty adapter, then shows the
                    // no-results toast.
                    if (audioBean.getList().size() == 0) {
                        YLToaster.showShortToast(YLSearchActivity.this, getString(R.string.no_search_data));
                    }
                }
            } else if (tag.equals(GET_SEARCH_MORE)) {
                YLAudioBean audioBean = YLJsonParseUtil.json2Object(response.toString(), YLAudioBean.class);
                if (audioBean == null || audioBean.getErr() != 0) {
                    YLToaster.showShortToast(YLSearchActivity.this, getString(R.string.request_error));
                    return;
                }
                mPageIndex++;
                if (audioBean.getList() != null) {
                    // Later pages are appended. An adapter is created here only if no first page
                    // had set one.
                    mAudioContentList.addAll(audioBean.getList());

                    if (adapter == null) {
                        adapter = new YLSearchAdapter(YLSearchActivity.this, mAudioContentList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    if (audioBean.getList().size() < pageSize) {
                        mRefreshView.setPullLoadEnable(false);
                    }
                }
            } else if (tag.equals(GET_CP)) {
                // For the play command, errorCode 0 opens the music screen with the search
                // playlist type; any other code shows the server message, and an unparsable reply
                // shows the request-error toast.
                YLCSCResponseCommonBean responseCommonBean = YLJsonParseUtil.json2Object(response.toString(), YLCSCResponseCommonBean.class);
                if (responseCommonBean != null) {
                    if (responseCommonBean.getErrorCode() == 0) {
                        Intent intent = new Intent(YLSearchActivity.this, YLMusicActivity.class);
                        intent.putExtra("plType", YLPlayListEnum.SEARCH.getType());
                        startActivity(intent);
                        rightToLeft();
                    } else {
                        YLToaster.showShortToast(YLSearchActivity.this, responseCommonBean.getMessage());
                    }
                } else {
                    YLToaster.showShortToast(YLSearchActivity.this, getString(R.string.request_error));
                }
            } else if (tag.equals(HOT_WORD)) {
                YLHotWordBean hotWordBean = YLJsonParseUtil.json2Object(response.toString(), YLHotWordBean.class);
                // Hot words replace any existing labels. The panel is shown over the list only if
                // at least one label was added.
                if (hotWordBean != null && hotWordBean.getResult() != null && hotWordBean.getResult().getData() != null) {
                    mHotWord = hotWordBean.getResult().getData();
                    mLfytTag.removeAllViews();
                    for (String key : mHotWord) {
                        addLabel(mLfytTag, key);
                    }
                    if (mLfytTag.getChildCount() > 0) {
                        mLlTag.setVisibility(View.VISIBLE);
                        mLlTag.bringToFront();
                        mRefreshView.setVisibility(View.GONE);
                    } else {
                        mLlTag.setVisibility(View.GONE);
                        mRefreshView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    public void getSearch(String tag) {
        // Shared by first-page and load-more requests. Only the tag differs, and it decides
        // whether the response replaces or extends the list.
        HttpUtils.getSearch(this, mKeyword, mPageIndex, pageSize, tag, okCallBack);
    }

    public void getHotWord(String tag) {
        // Asks for 10 hot words, tagged so that the response rebuilds the label row.
        HttpUtils.getHotWord(10, "", this, tag, okCallBack);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            handled = true;
            InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using the window token of the focused view.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            // An empty query shows a toast but still returns true, so the search action counts as
            // consumed.
            mKeyword = mEditSearch.getText().toString();
            if (mKeyword == null || mKeyword.equals("")) {
                YLToaster.showShortToast(this, "请输入想要搜索的内容");
                return handled;
            }
            // A new search clears the old rows and restarts at page 1. It also re-enables
            // load-more, which the previous search may have turned off at its last page.
            mAudioContentList.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            mPageIndex = 1;
            mRefreshView.setPullLoadEnable(true);
            mLlTag.setVisibility(View.GONE);
            mRefreshView.setVisibility(View.VISIBLE);
            getSearch(GET_SEARCH);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the search and load-more requests by tag when the screen is destroyed.
        OkHttpUtils.getInstance().cancelTag(GET_SEARCH);
        OkHttpUtils.getInstance().cancelTag(GET_SEARCH_MORE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                onBackPressed();
                leftToRight();
                break;
            case R.id.img_delete:
                mEditSearch.setText("");
                img_delete.setEnabled(false);
                img_delete.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    private void addLabel(YLLineFeedLinearLayout view,
                          final String key) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View item = inflater.inflate(R.layout.yl_member_label_item, null);
        TextView name = (TextView) item.findViewById(R.id.txtName);
        name.setText(key);
        final String tag = String.valueOf(System.currentTimeMillis());
        item.setTag(tag);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText fires the text watcher, which shows the hot-word panel again when labels
                // exist, so the panel must be hidden after this call.
                mEditSearch.setText(key);
                img_delete.setVisibility(View.VISIBLE);
                img_delete.setEnabled(true);
                // Moves the cursor to the end of the inserted word.
                mEditSearch.setSelection(mEditSearch.getText().length());

                // Tapping a label runs the same reset as the search key: rows cleared, page 1,
                // load-more on, result list shown.
                mKeyword = mEditSearch.getText().toString();
                mAudioContentList.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                mPageIndex = 1;
                mRefreshView.setPullLoadEnable(true);
                mLlTag.setVisibility(View.GONE);
                mRefreshView.setVisibility(View.VISIBLE);
                getSearch(GET_SEARCH);
            }
        });
        view.addView(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return to this screen, the story saved under select_program is looked up in the
        // current results, then highlighted and scrolled to. -1 stands for no saved story.
        SharedPreferences preferences = getSharedPreferences("karrobot_shared", MODE_PRIVATE);
        String story_json = preferences.getString("select_program", "");
        YLSelectStoryData selectStoryData = YLJsonParseUtil.json2Object(story_json, YLSelectStoryData.class);
        long select_fID = -1L;
        if (selectStoryData != null) {
            select_fID = selectStoryData.getfID();
        }
        if (adapter == null || listView == null)
            return;
        // The old highlight is cleared first, so no row stays selected if the saved story is not
        // among these results.
        adapter.setSelectedIndex(-1);
        if (select_fID != -1) {
            for (int i = 0; mAudioContentList != null && i < mAudioContentList.size(); i++) {
                if (mAudioContentList.get(i).getFid() == select_fID) {
                    listView.setSelection(i);
                    adapter.setSelectedIndex(i);
                    break;
                }
            }
        }
    }

    @Override
    protected void receivedMsg(String message) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }
}
