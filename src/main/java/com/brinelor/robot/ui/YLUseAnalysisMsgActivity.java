/*
 * Shows a paged list of interaction report records for the device udid stored in preferences,
 * loading further pages when the user pulls up. If no udid is stored, initView shows a
 * placeholder; otherwise it requests the first page under the GET_INTERACTIONS_REPORT tag. One
 * shared callback handles every reply and branches on its tag. A first-page reply replaces the
 * list and binds a new adapter, while a load-more reply appends to the list and notifies the
 * adapter. Tapping a row marks it read in memory and opens a web page, onPause posts the IDs
 * collected in mReadMsg as read, and onResume redraws the list.
 */
package com.brinelor.robot.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.andview.refreshview.XRefreshView;
import com.brinelor.robot.R;
import com.brinelor.robot.adapter.YLUseAnalysisAdapter;
import com.brinelor.robot.model.YLUseAnalysisModel;
import com.brinelor.robot.model.YLUseAnalysisModelBean;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLToaster;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLUseAnalysisMsgActivity extends YLBaseActivity implements View.OnClickListener {

    private XRefreshView mRefreshView;

    /**
     * The two tags tell first-page and load-more replies apart in okCallBack, and onDestroy
     * cancels requests by these tags.
     */
    private final String GET_INTERACTIONS_REPORT = "get_interactions_report";
    private final String GET_INTERACTIONS_REPORT_MORE = "get_interactions_report_more";
    private int pageSize = 10;
    /**
     * The next page to request, counting from 1. Each successful reply sets it to the server's
     * current page plus one.
     */
    private int mCurrentPage = 1;

    /**
     * A first-page reply replaces this reference, while a load-more reply appends to it in place
     * so the bound adapter sees the new rows.
     */
    private List<YLUseAnalysisModel.Records> mUseAnalysisList = new ArrayList<>();// model list
    private ListView mListView;
    /**
     * Used as a set, with each ID stored as both key and value, so adding the same ID twice keeps
     * one entry.
     */
    private Map<String,String> mReadMsg = new HashMap<>();//存放已读数据
    private YLUseAnalysisAdapter mUseAnalysisAdapter;

    /**
     * Shown instead of the list when there is no udid, no result, or zero records.
     */
    private RelativeLayout mRlNothing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.yl_activity_use_analysis_msg, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        setTitle(getString(R.string.use_analysis_msg_title));
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        findViewById(R.id.btn_back).setOnClickListener(this);

        mCurrentPage = 1;
        initView();
    }

    private void initView() {
        mRlNothing = (RelativeLayout) findViewById(R.id.rl_nothing);
        mRefreshView = (XRefreshView) findViewById(R.id.custom_view);
        // Only pull-up loading is active; onRefresh is empty because pull-down refresh is turned
        // off.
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
                // Requests whatever mCurrentPage the last successful reply left.
                getInteractionsReport(GET_INTERACTIONS_REPORT_MORE);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
            }
        });

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent useAnalysis_intent = new Intent(YLUseAnalysisMsgActivity.this, YLUseAnalysisWebActivity.class);
                // The bounds check guards against a position past the list; in that case the page
                // still opens, but without a date extra.
                if (mUseAnalysisList != null && mUseAnalysisList.size() > position) {
                    // The read flag changes only on the in-memory record. onResume's
                    // notifyDataSetChanged redraws it when the user returns.
                    mUseAnalysisList.get(position).setRead("1");
                    useAnalysis_intent.putExtra("notificationDate",mUseAnalysisList.get(position).getNotificationDate());
                }
                useAnalysis_intent.putExtra("web_url","http://stats.example/page/user/stats/userStats.html");
                startActivity(useAnalysis_intent);
                rightToLeft();
            }
        });

        mCurrentPage = 1;

        String udid = SharedPreferencesHelper.getUdId(this);
        // With no udid, no request is made and only the placeholder shows.
        if (TextUtils.isEmpty(udid)) {
            mRlNothing.setVisibility(View.VISIBLE);
            mRefreshView.setVisibility(View.GONE);
        } else {
            mRlNothing.setVisibility(View.GONE);
            mRefreshView.setVisibility(View.VISIBLE);
            getInteractionsReport(GET_INTERACTIONS_REPORT);
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                leftToRight();
                break;
        }
    }

    public void addReadMsg(String id){
        mReadMsg.put(id,id);
    }

    private void getInteractionsReport(String tag) {
        // The udid and appkey are read from preferences on every call and sent with pageSize and
        // mCurrentPage.
        HttpUtils.getInteractionsReportList(SharedPreferencesHelper.getUdId(this), SharedPreferencesHelper.getDeviceAppkey(this), pageSize, mCurrentPage, this, tag, okCallBack);
    }

    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {
            // Only a load-more request has a footer to stop. The first-page tag and the empty tag
            // used by updateReadMsg skip this step.
            if (tag.equals(GET_INTERACTIONS_REPORT_MORE)) {
                mRefreshView.stopLoadMore();
            }
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(GET_INTERACTIONS_REPORT)) {
                if (response != null) {
                    YLUseAnalysisModelBean useAnalysisModelBean = YLJsonParseUtil.json2Object(response.toString(),
                            YLUseAnalysisModelBean.class);
                    if (useAnalysisModelBean != null) {
                        if (useAnalysisModelBean.getErrorCode() == 0) {
                            if(useAnalysisModelBean.getResult() != null){
                                // A null record list becomes an empty list so the adapter and the
                                // size check below can use it.
                                mUseAnalysisList = useAnalysisModelBean.getResult().getRecords();
                                if(mUseAnalysisList == null) {
                                    mUseAnalysisList = new ArrayList<>();
                                }
                                // Each first-page reply builds a new adapter, because the list
                                // reference has just been replaced.
                                mUseAnalysisAdapter = new YLUseAnalysisAdapter(YLUseAnalysisMsgActivity.this, mUseAnalysisList);
                                mListView.setAdapter(mUseAnalysisAdapter);
                                // For example, page 3 of 3 turns pull-load off and sets
                                // mCurrentPage to 4. Page 1 of 3 keeps pull-load on and sets it to
                                // 2.
                                if (useAnalysisModelBean.getResult().getCurrentPage() == useAnalysisModelBean.getResult().getPageCount()) {
                                    mRefreshView.setPullLoadEnable(false);
                                }else {
                                    mRefreshView.setPullLoadEnable(true);
                                }
                                mCurrentPage = useAnalysisModelBean.getResult().getCurrentPage() + 1;
                                // A successful reply with zero records shows the placeholder
                                // instead of the list.
                                if(mUseAnalysisList.size() == 0){
                                    mRlNothing.setVisibility(View.VISIBLE);
                                    mRefreshView.setVisibility(View.GONE);
                                }else {
                                    mRlNothing.setVisibility(View.GONE);
                                    mRefreshView.setVisibility(View.VISIBLE);
                                }
                            }else {
                                mRlNothing.setVisibility(View.VISIBLE);
                                mRefreshView.setVisibility(View.GONE);
                            }
                        } else {
                            YLToaster.showShortToast(YLUseAnalysisMsgActivity.this, useAnalysisModelBean.getMessage());
                        }
                    } else {
                        YLToaster.showShortToast(YLUseAnalysisMsgActivity.this, getString(R.string.request_error));
                    }
                }
            } else if (tag.toString().equals(GET_INTERACTIONS_REPORT_MORE)) {
                if (response != null) {
                    YLUseAnalysisModelBean useAnalysisModelBean = YLJsonParseUtil.json2Object(response.toString(),YLUseAnalysisModelBean.class);
                    if (useAnalysisModelBean != null) {
                        if (useAnalysisModelBean.getErrorCode() == 0) {
                            if(useAnalysisModelBean.getResult() != null) {
                                // When the page carries no records, the list stays as it is, but
                                // the page flags and mCurrentPage are still updated below.
                                List<YLUseAnalysisModel.Records> temp_useAnalysis_list = useAnalysisModelBean.getResult().getRecords();
                                if(mUseAnalysisList == null) {
                                    mUseAnalysisList = new ArrayList<>();
                                }
                                if(temp_useAnalysis_list != null) {
                                    mUseAnalysisList.addAll(temp_useAnalysis_list);
                                }

                                // The adapter is still null if no first-page reply succeeded, so
                                // it is created here instead of being notified.
                                if(mUseAnalysisAdapter == null){
                                    mUseAnalysisAdapter = new YLUseAnalysisAdapter(YLUseAnalysisMsgActivity.this, mUseAnalysisList);
                                    mListView.setAdapter(mUseAnalysisAdapter);
                                }else {
                                    mUseAnalysisAdapter.notifyDataSetChanged();
                                }

                                if (useAnalysisModelBean.getResult().getCurrentPage() == useAnalysisModelBean.getResult().getPageCount()) {
                                    mRefreshView.setPullLoadEnable(false);
                                }else {
                                    mRefreshView.setPullLoadEnable(true);
                                }
                                mCurrentPage = useAnalysisModelBean.getResult().getCurrentPage() + 1;
                            }

                        } else {
                            YLToaster.showShortToast(YLUseAnalysisMsgActivity.this, useAnalysisModelBean.getMessage());
                        }
                    } else {
                        YLToaster.showShortToast(YLUseAnalysisMsgActivity.this, getString(R.string.request_error));
                    }
                }
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // Only a first-page failure shows a toast; a load-more failure shows none.
            if (tag.toString().equals(GET_INTERACTIONS_REPORT)) {
                YLToaster.showShortToast(YLUseAnalysisMsgActivity.this, getString(R.string.request_error));
            }
        }
    };

    /**
     * 更新其已读状态
     */
    private void updateReadMsg(){
        // Copies every key of mReadMsg into a list for the request.
        List<String> ids = new ArrayList<>();
        Set set = mReadMsg.entrySet() ;
        for(Iterator it = set.iterator();it.hasNext();){
            Map.Entry<String,String> entry =
                    (Map.Entry<String,String>)it.next() ;
            ids.add(entry.getKey().toString()) ;
        }
        // The request uses an empty tag, so onResponse matches neither branch and ignores the
        // reply. mReadMsg is not cleared, so the same IDs are sent again on each pause.
        HttpUtils.updateInteractionsReportStatus(SharedPreferencesHelper.getUdId(this),
                SharedPreferencesHelper.getDeviceAppkey(this),
                true, ids, this, "", okCallBack);
    }

    @Override
    protected void onPause() {
        // Runs on every pause, including when a row opens the web page.
        super.onPause();
        /***************************设置已读信息*******************************************/
        updateReadMsg();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending list requests are cancelled by tag. The read-status request uses an empty tag
        // and is not cancelled here.
        OkHttpUtils.getInstance().cancelTag(GET_INTERACTIONS_REPORT);
        OkHttpUtils.getInstance().cancelTag(GET_INTERACTIONS_REPORT_MORE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows so that records marked read by a tap show their new state after
        // returning from the web page.
        if(mUseAnalysisAdapter != null){
            mUseAnalysisAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void receivedMsg(String message) {
    }
}
