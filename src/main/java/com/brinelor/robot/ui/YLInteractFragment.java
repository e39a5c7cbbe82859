package com.brinelor.robot.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.brinelor.robot.R;
import com.brinelor.robot.adapter.YLInteractAdapter;
import com.brinelor.robot.model.YLMyDeviceBean;
import com.brinelor.robot.model.YLUdidMoment;
import com.brinelor.robot.model.YLUdidMomentBean;
import com.brinelor.robot.model.YLUseAnalysisUnreadModelBean;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.util.YLUtils;
import com.unisound.unikar.karlibrary.model.DeviceUniqueInfo;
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

public class YLInteractFragment extends YLBaseFragment {


    private View view;
    private ImageView mImgRight;
    private RelativeLayout mRlNothing;
    private XRefreshView mRefreshView;
    private ListView mListView;
    private List<YLUdidMoment> mHistoryList = new ArrayList<>();
    private YLInteractAdapter mAdapter;
    protected Activity mActivity;
    private int mOffset = 0;
    private String mStartTime = "";
    private List<DeviceUniqueInfo> mDeviceUniqueInfoList;

    private final String GET_HISTORY = "get_history";
    private final String GET_HISTORY_MORE = "get_history_more";
    private final String MYDEVICE = "my_device";
    private final String GET_INTERACTIONS_REPORT_UNREAD_COUNT = "get_interactions_report_unread_count";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.yl_fragment_interact, container, false);
            initLayout(view);
        }
        return view;
    }

    private void initLayout(View view) {
        view.findViewById(R.id.btn_back).setVisibility(View.GONE);
        view.findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        view.findViewById(R.id.text_right).setVisibility(View.GONE);
        view.findViewById(R.id.btn_add).setOnClickListener(this);

        mImgRight = (ImageView) view.findViewById(R.id.img_right);
        mImgRight.setVisibility(View.VISIBLE);
        mImgRight.setImageResource(R.drawable.yl_use_analysis1);
        mImgRight.setOnClickListener(this);

        ((TextView) view.findViewById(R.id.text_title)).setText(getString(R.string.home_interact));
        mListView = (ListView) view.findViewById(R.id.listView);
        mRlNothing = (RelativeLayout) view.findViewById(R.id.rl_nothing);
        mRefreshView = (XRefreshView) view.findViewById(R.id.custom_view);
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(false);
        mRefreshView.setAutoRefresh(false);//刚进来不是自动刷新的
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {

                if (mHistoryList != null && mHistoryList.size() > 0) {
                    mStartTime = YLUtils.getTimeByLongStr(mHistoryList.get(0).getTime());
                }
                getHistory(GET_HISTORY_MORE);

            }

            @Override
            public void onLoadMore(boolean isSilence) {

                mStartTime = "";
                mOffset = 0;

                getHistory(GET_HISTORY);

            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
            }

        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mAdapter != null) {
                }



            }
        });

        mRlNothing.setVisibility(View.GONE);
        mRefreshView.setVisibility(View.VISIBLE);

    }


    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

            if (tag.equals(GET_HISTORY)) {

                mRefreshView.stopLoadMore();        //结束刷新
            } else if (tag.equals(GET_HISTORY_MORE)) {

                mRefreshView.stopRefresh();         //结束刷新
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {

        }

        @Override
        public void onResponse(Object response, Object tag) {

            if (tag.equals(GET_HISTORY)) {
                YLUdidMomentBean udidMomentBean = YLJsonParseUtil.json2Object(response.toString(), YLUdidMomentBean.class);

                if (udidMomentBean != null && udidMomentBean.getErrorCode() == 0) {

                    if (udidMomentBean.getResult() != null) {

                        // 保留较早的起始时间
                        if (mStartTime.equals("") || mStartTime.compareTo(udidMomentBean.getResult().getStartTime()) > 0) {

                            mStartTime = udidMomentBean.getResult().getStartTime();
                        }

                        if (udidMomentBean.getResult().getList() != null) {

                            if (mHistoryList == null || mHistoryList.size() == 0) {

                                mHistoryList.addAll(udidMomentBean.getResult().getList());
                                Collections.reverse(mHistoryList);
                            } else {
                                List<YLUdidMoment> newUdidMoment = udidMomentBean.getResult().getList();

                                Collections.reverse(newUdidMoment);

                                for (YLUdidMoment item : newUdidMoment) {
                                    if (!mHistoryList.contains(item)) {
                                        mHistoryList.add(item);
                                    }
                                }
                            }


                            mOffset += udidMomentBean.getResult().getStepSize();

                            if (udidMomentBean.getResult().isLastPage()) {

                                mRefreshView.setPullRefreshEnable(false);
                            }


                            if (mAdapter == null) {
                                mAdapter = new YLInteractAdapter(mActivity, mHistoryList);
                                mListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }

                            if (mHistoryList.size() > 1) {
                                mListView.setSelection(mHistoryList.size() - 1);
                            }

                            if (mHistoryList.size() == 0) {
                                mRlNothing.setVisibility(View.VISIBLE);
                                mRefreshView.setVisibility(View.GONE);
                            }

                        } else {
                            mRlNothing.setVisibility(View.VISIBLE);
                            mRefreshView.setVisibility(View.GONE);
                            mRefreshView.setPullRefreshEnable(false);
                        }

                    } else {
                        YLToaster.showShortToast(mActivity, udidMomentBean.getMessage());
                    }

                } else {

                    YLToaster.showShortToast(mActivity, getString(R.string.request_error));     //请求错误


                }

            } else if (tag.equals(GET_HISTORY_MORE)) {

                YLUdidMomentBean udidMomentBean_more = YLJsonParseUtil.json2Object(response.toString(), YLUdidMomentBean.class);

                if (udidMomentBean_more != null && udidMomentBean_more.getErrorCode() == 0) {

                    if (udidMomentBean_more.getResult() != null) {

                        mStartTime = udidMomentBean_more.getResult().getStartTime();

                        if (udidMomentBean_more.getResult().getList() != null) {

                            List<YLUdidMoment> moreUdidMoment = udidMomentBean_more.getResult().getList();

                            for (YLUdidMoment item : moreUdidMoment) {
                                if (!mHistoryList.contains(item)) {
                                    mHistoryList.add(0, item);
                                }
                            }


                            mOffset += udidMomentBean_more.getResult().getStepSize();

                            if (mAdapter == null) {
                                mAdapter = new YLInteractAdapter(mActivity, mHistoryList);
                                mListView.setAdapter(mAdapter);

                                if (mHistoryList.size() == 0) {

                                    mRlNothing.setVisibility(View.VISIBLE);
                                    mRefreshView.setVisibility(View.GONE);
                                }

                            } else {
                                mAdapter.notifyDataSetChanged();
                            }

                            if (udidMomentBean_more.getResult().isLastPage()) {

                                mRefreshView.setPullRefreshEnable(false);
                            }

                        } else {

                            mRlNothing.setVisibility(View.VISIBLE);
                            mRefreshView.setVisibility(View.GONE);

                            mRefreshView.setPullRefreshEnable(false);
                        }

                    } else {
                        YLToaster.showShortToast(mActivity, udidMomentBean_more.getMessage());
                    }

                } else {

                    YLToaster.showShortToast(mActivity, getString(R.string.request_error));     //请求错误
                }


            } else if(tag.toString().equals(MYDEVICE)){


                YLMyDeviceBean myDeviceBean = null;

                if (response != null){
                    myDeviceBean = YLJsonParseUtil.json2Object(response.toString(),
                            YLMyDeviceBean.class);
                }


                if (myDeviceBean != null && myDeviceBean.getSet() != null){


                    Log.e("size = ",""+myDeviceBean.getSet().size());

                    int size = myDeviceBean.getSet().size();



                    if(size == 0){

                        mRlNothing.setVisibility(View.VISIBLE);
                        mRefreshView.setVisibility(View.GONE);

                        mRefreshView.setPullRefreshEnable(false);

                    } else {

                        List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<DeviceUniqueInfo>();
                        for (YLMyDeviceBean.Udid item : myDeviceBean.getSet()) {
                            DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                            deviceUniqueInfo.setdAppkey(item.getdAppkey());
                            deviceUniqueInfo.setUdid(item.getUdid());
                            deviceUniqueInfos.add(deviceUniqueInfo);
                        }

                        SharedPreferencesUtils.setUserUdid(mActivity,YLJsonParseUtil.object2Json(deviceUniqueInfos));

                        mDeviceUniqueInfoList = deviceUniqueInfos;

                        mStartTime = "";
                        mOffset = 0;


                        getHistory(GET_HISTORY);


                    }


                } else {

                    mRlNothing.setVisibility(View.VISIBLE);
                    mRefreshView.setVisibility(View.GONE);

                    mRefreshView.setPullRefreshEnable(false);

                }


            } else if (tag.toString().equals(GET_INTERACTIONS_REPORT_UNREAD_COUNT)) {

                YLUseAnalysisUnreadModelBean useAnalysisUnreadModelBean = YLJsonParseUtil.json2Object(response.toString(),
                        YLUseAnalysisUnreadModelBean.class);
                if (useAnalysisUnreadModelBean != null) {
                    if (useAnalysisUnreadModelBean.getErrorCode() == 0) {
                        if (useAnalysisUnreadModelBean.getResult() != null) {
                            if (useAnalysisUnreadModelBean.getResult().getCount() > 0) {
                                mImgRight.setImageResource(R.drawable.yl_use_analysis2);
                            } else {
                                mImgRight.setImageResource(R.drawable.yl_use_analysis1);
                            }
                        } else {
                            mImgRight.setImageResource(R.drawable.yl_use_analysis1);
                        }
                    } else {
                        YLToaster.showShortToast(mActivity, useAnalysisUnreadModelBean.getMessage());
                    }
                } else {
                    YLToaster.showShortToast(mActivity, getString(R.string.request_error));     //请求错误
                }
            }

        }
    };


    private void getMyBindDevice(){
        HttpUtils.getMyBindDevice(mActivity,MYDEVICE,okCallBack);


    }

    private void getInteractionsReportUnreadCount() {

        String udid = SharedPreferencesHelper.getUdId(mActivity);           //查询udid
        if (!TextUtils.isEmpty(udid)) {
            HttpUtils.getInteractionsReportUnreadCount(udid, SharedPreferencesHelper.getDeviceAppkey(mActivity), mActivity, GET_INTERACTIONS_REPORT_UNREAD_COUNT, okCallBack);

        }
    }


    public void getHistory(String tag) {

        if (mDeviceUniqueInfoList != null) {

            HttpUtils.getInteractNew(mActivity, mOffset, mStartTime, mDeviceUniqueInfoList, tag, okCallBack);

        }
    }


    @Override
    public void onResume() {
        super.onResume();

        mRefreshView.setPullRefreshEnable(true);
        mRlNothing.setVisibility(View.GONE);
        mRefreshView.setVisibility(View.VISIBLE);

        //获取绑定的设备
        getMyBindDevice();

        getInteractionsReportUnreadCount();


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //可见时，请求接口
            getInteractionsReportUnreadCount();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /**
         *  取消请求
         */
        OkHttpUtils.getInstance().cancelTag(MYDEVICE);
        OkHttpUtils.getInstance().cancelTag(GET_HISTORY);
        OkHttpUtils.getInstance().cancelTag(GET_HISTORY_MORE);
        OkHttpUtils.getInstance().cancelTag(GET_INTERACTIONS_REPORT_UNREAD_COUNT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }



    @Override
    public void onClick(View v) {

        Intent intent;
        switch (v.getId()) {

            case R.id.btn_add:

                intent = new Intent(mActivity, YLAddNewDeviceActivity.class);
                mActivity.startActivityForResult(intent, 1000);
                mActivity.overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
                break;

            case R.id.img_right:
                //跳转使用分析页面
                intent = new Intent(mActivity, YLUseAnalysisMsgActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
                break;

            default:
                break;
        }
    }
}
