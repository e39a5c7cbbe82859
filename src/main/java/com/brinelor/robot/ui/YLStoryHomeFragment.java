/*
 * Shows a four-page pager (device, recommend, collection, history) under a tab row with a sliding
 * indicator, plus an icon for whether the bound speaker is offline, idle or playing.
 * queryDeviceStatus builds a udid list from preferences and sends a request, and okCallBack parses
 * the reply. The reply is saved to preferences, YLMyDeviceFragment is told, and the icon is set.
 * onClick and updateDeviceStatus later read that saved list rather than the network. mActivity
 * must be set in onAttach before onCreateView, because initLayout casts it to FragmentActivity and
 * reads preferences with it.
 */
package com.brinelor.robot.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLDeviceStatusBean;
import com.brinelor.robot.util.YLDialogUtils;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLToaster;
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

public class YLStoryHomeFragment extends YLBaseFragment {
    private View view;
    protected Activity mActivity;
    String TAG = YLStoryHomeFragment.class.getSimpleName();
    ImageView iv_status;
    RelativeLayout rl_select;
    TextView tv_device, tv_recommend,tv_collection,tv_history;
    View view_line;

    private List<Fragment> mFragments;
    private FragmentAdapter mAdapter;
    public YLMyDeviceFragment mMyDeviceFragment;
    ViewPager mVpStory;
    /**
     * Pixel offset the indicator rl_select was last moved to; each onTabChange animates from this
     * value to the new tab's offset, and 0 matches the recommend tab that the pager opens on.
     */
    private float current_pos = 0;
    /**
     * Tag sent with the status request and checked in onResponse, so that only replies to this
     * request are parsed.
     */
    private final String QUERY_DEVICE_STATUS = "query_device_status";

    public YLStoryHomeFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        // Empties the container of any views it already holds before this fragment's layout is
        // inflated into it.
        container.removeAllViews();
        view = inflater.inflate(R.layout.yl_fragment_story, container, false);

        initLayout(view);
        return view;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshing happens only when the fragment becomes visible: the icon through
        // queryDeviceStatus, and the device page through its own status and bound-device queries.
        if (!hidden) {

            //更新设备状态
            queryDeviceStatus();
            if (mMyDeviceFragment != null) {
                mMyDeviceFragment.getDeviceStatus();
                mMyDeviceFragment.getMyBindDevice();
            }
        }
    }


    private void initLayout(View view) {

        tv_device= (TextView) view.findViewById(R.id.tv_device);
        tv_recommend = (TextView) view.findViewById(R.id.tv_recommend);
        tv_collection= (TextView) view.findViewById(R.id.tv_collection);
        tv_history= (TextView) view.findViewById(R.id.tv_history);
        iv_status = (ImageView) view.findViewById(R.id.iv_status);
        rl_select = (RelativeLayout) view.findViewById(R.id.rl_select);
        mVpStory = (ViewPager) view.findViewById(R.id.vp_story);
        view_line = view.findViewById(R.id.view_line);

        // The order of this list fixes the page indices: 0 device, 1 recommend, 2 collection, 3
        // history. onClick and onTabChange rely on the same numbering.
        mFragments = new ArrayList<>();
        mMyDeviceFragment=new YLMyDeviceFragment();
        mFragments.add(mMyDeviceFragment);
        mFragments.add(new YLStoryRecommendFragment());
        mFragments.add(new YLCollectionFragment());
        mFragments.add(new YLHistoryFragment());

        mVpStory.setOnPageChangeListener(pageChangeListener);
        // The pager uses the activity's fragment manager, so the host activity has to be a
        // FragmentActivity. That manager keeps the pages with the pager's container id, and a
        // recreated activity restores them; pages an earlier view left there are removed first,
        // so the pager shows only its own.
        FragmentManager manager = ((FragmentActivity) mActivity).getSupportFragmentManager();
        if (manager.getFragments() != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            for (Fragment fragment : manager.getFragments()) {
                if (fragment != null && fragment.getId() == R.id.vp_story) {
                    transaction.remove(fragment);
                }
            }
            // Executing at once makes the removals finish before the new adapter below starts
            // adding pages to the same container id.
            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        mAdapter = new FragmentAdapter(((FragmentActivity) mActivity)
                .getSupportFragmentManager());
        mVpStory.setAdapter(mAdapter);

        view.findViewById(R.id.iv_search).setOnClickListener(this);
        tv_device.setOnClickListener(this);
        iv_status.setOnClickListener(this);
        tv_recommend.setOnClickListener(this);
        tv_collection.setOnClickListener(this);
        tv_history.setOnClickListener(this);
        // Recommend (index 1) is the default page, which agrees with current_pos starting at 0.
        mVpStory.setCurrentItem(1);
        mAdapter.notifyDataSetChanged();
        iv_status.setVisibility(View.VISIBLE);

        // With no stored udid, the pager opens on the device page instead. The tab change is
        // posted 300 ms later because onTabChange computes offsets from view_line.getWidth(),
        // which stays 0 until the view is laid out.
        String udid_str = SharedPreferencesHelper.getUdId(mActivity);
        if (udid_str == null || udid_str.equals("")) {
            mVpStory.setCurrentItem(0);
            mAdapter.notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    YLStoryHomeFragment.this.onTabChange(0);
                }
            }, 300);
        }
    }

    /**
     * 查询设备状态
     */
    public void queryDeviceStatus() {
        //获取保存在本地的udid列表
        List<DeviceUniqueInfo> mDeviceUniqueInfos = YLJsonParseUtil.json2DeviceUniqueInfoArray(SharedPreferencesUtils.getUserUdid(mActivity));
        //当都没有数据的时候，取出当前有效的udid
        if (mDeviceUniqueInfos == null || mDeviceUniqueInfos.size() == 0) {
            // When no saved udid list can be parsed, or it is empty, a one-entry list is built
            // from the current udid and device appkey, so the request always names at least the
            // current device.
            if (mDeviceUniqueInfos == null) {
                mDeviceUniqueInfos = new ArrayList<>();
            }
            DeviceUniqueInfo mDeviceUniqueInfo = new DeviceUniqueInfo();
            mDeviceUniqueInfo.setUdid(SharedPreferencesHelper.getUdId(mActivity));
            mDeviceUniqueInfo.setdAppkey(SharedPreferencesHelper.getDeviceAppkey(mActivity));
            mDeviceUniqueInfos.add(mDeviceUniqueInfo);

        }
        if (mDeviceUniqueInfos == null || mDeviceUniqueInfos.size() == 0) {
            return;
        }
        //请求设备状态数据
        HttpUtils.queryDeviceStatusNew(mActivity, mDeviceUniqueInfos, QUERY_DEVICE_STATUS, okCallBack);
    }

    /**
     * onAfter dismisses the shared dialog after every request. onError does nothing, so a failed
     * query leaves the icon as it was.
     */
    private OkHttpUtils.OkCallBack okCallBack=new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {
            YLDialogUtils.dismissDialog();
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {

        }


        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.equals(QUERY_DEVICE_STATUS)) {

                YLDeviceStatusBean deviceStatusBean = YLJsonParseUtil.json2Object(response.toString(), YLDeviceStatusBean.class);
                String udid = SharedPreferencesHelper.getUdId(mActivity);
                // A reply is used only when err is 0 and the list is non-null. The list is stored
                // as JSON in preferences, and onClick and updateDeviceStatus read it back from
                // there.
                if (deviceStatusBean != null && deviceStatusBean.getErr() == 0 && deviceStatusBean.getList() != null) {
                    SharedPreferencesUtils.setDeviceStatus(mActivity, YLJsonParseUtil.object2Json(deviceStatusBean.getList()));
                    if (mMyDeviceFragment != null) {
                        //更新设备状态
                        mMyDeviceFragment.updateDeviceStatus(null);
                    }
                    // Only the first entry whose udid equals the current udid sets the icon, and
                    // then the method returns. online 2 gives the stop icon. Otherwise playing 1
                    // gives the animated playing icon, and any other playing value gives stop.
                    // Example: online 1, playing 1 animates; online 1, playing 0 shows stop.
                    for (YLDeviceStatusBean.DeviceStatus deviceStatus : deviceStatusBean.getList()) {
                        if (deviceStatus.getUdid().equals(udid)) {
                            if (deviceStatus.getOnline() == 2) {//音箱不在线
                                iv_status.setImageResource(R.drawable.yl_home_music_stop);

                            } else {//音箱在线
                                if (deviceStatus.getPlaying() == 1) {
                                    iv_status.setImageResource(R.drawable.yl_home_music_playing);
                                    // The cast requires yl_home_music_playing to inflate to an
                                    // AnimationDrawable; start() is what makes its frames run.
                                    AnimationDrawable mAnimationDrawable = (AnimationDrawable) iv_status.getDrawable();
                                    mAnimationDrawable.start();

                                } else {//未在播放
                                    iv_status.setImageResource(R.drawable.yl_home_music_stop);
                                }
                            }
                            return;
                        }

                    }
                }
            }

        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept here because initLayout, the status queries and the click handlers all use this
        // activity for preferences, toasts and navigation.
        this.mActivity = activity;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void initData() {

    }


    @Override
    public void onClick(View v) {

        Intent intent;
        switch (v.getId()) {
            case R.id.iv_status:

                // Without a stored udid, a toast asks the user to bind a device. With one, only a
                // saved entry for that udid with online 2 blocks navigation. A missing list or no
                // matching entry still opens YLMusicActivity with isCP false.
                String udid_str = SharedPreferencesHelper.getUdId(mActivity);
                if (udid_str != null && !udid_str.equals("")) {
                    List<YLDeviceStatusBean.DeviceStatus> deviceStatusList = YLJsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(mActivity));
                    if (deviceStatusList != null) {
                        for (YLDeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                            if (udid_str.equals(deviceStatus.getUdid())) {
                                if (deviceStatus.getOnline() == 2) {//音箱不在线
                                    YLToaster.showShortToast(mActivity, getString(R.string.device_off_line));
                                    return;
                                }
                            }
                        }
                    }
                    intent = new Intent(mActivity, YLMusicActivity.class);
                    intent.putExtra("isCP",false);
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
                } else {
                    YLToaster.showShortToast(mActivity, "请先绑定设备");
                }

                break;

            // Tab clicks only move the pager; the colours and indicator change in onPageSelected,
            // which calls onTabChange.
            case R.id.tv_device://我的设备
                mVpStory.setCurrentItem(0);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_recommend://推荐
                mVpStory.setCurrentItem(1);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_collection://收藏
                mVpStory.setCurrentItem(2);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_history://历史
                mVpStory.setCurrentItem(3);
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.iv_search:
                intent = new Intent(mActivity, YLSearchActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
                break;
            default:
                break;
        }
    }


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Page 0 is refreshed only once YLMyDeviceFragment has created its adapter, so a page
            // whose views are not built yet is skipped.
            onTabChange(position);
            if (position == 0) {
                if (mMyDeviceFragment != null && mMyDeviceFragment.mAdapter != null) {
                    mMyDeviceFragment.flushViewDatas();
                    mMyDeviceFragment.mAdapter.notifyDataSetChanged();
                }

            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Offsets are measured from the recommend tab, with w = view_line width: tab 0 at -w, 1 at 0,
     * 2 at w and 3 at 2w. Example with w = 180: going from tab 1 to 3 animates 0 → 360 and stores
     * 360. The callers only pass 0 to 3.
     */
    private void onTabChange(int tab) {
        Animation animation = null;
        switch (tab) {
            case 0:
                animation = new TranslateAnimation(current_pos, -view_line.getWidth() * 1, 0, 0);
                current_pos = -view_line.getWidth() * 1;
                // The selected tab gets the highlight colour and the other three get the normal
                // text colour. Every case sets all four tabs, so no earlier highlight is left
                // behind.
                tv_device.setTextColor(Color.parseColor("#509AF3"));
                tv_recommend.setTextColor(Color.parseColor("#202020"));
                tv_collection.setTextColor(Color.parseColor("#202020"));
                tv_history.setTextColor(Color.parseColor("#202020"));
                break;
            case 1:
                animation = new TranslateAnimation(current_pos, 0, 0, 0);
                current_pos = 0;
                tv_device.setTextColor(Color.parseColor("#202020"));
                tv_recommend.setTextColor(Color.parseColor("#509AF3"));
                tv_collection.setTextColor(Color.parseColor("#202020"));
                tv_history.setTextColor(Color.parseColor("#202020"));
                break;
            case 2:
                animation = new TranslateAnimation(current_pos, view_line.getWidth() * 1, 0, 0);
                current_pos = view_line.getWidth() * 1;
                tv_device.setTextColor(Color.parseColor("#202020"));
                tv_recommend.setTextColor(Color.parseColor("#202020"));
                tv_collection.setTextColor(Color.parseColor("#509AF3"));
                tv_history.setTextColor(Color.parseColor("#202020"));
                break;
            case 3:
                animation = new TranslateAnimation(current_pos, view_line.getWidth() * 2, 0, 0);
                current_pos = view_line.getWidth() * 2;
                tv_device.setTextColor(Color.parseColor("#202020"));
                tv_recommend.setTextColor(Color.parseColor("#202020"));
                tv_collection.setTextColor(Color.parseColor("#202020"));
                tv_history.setTextColor(Color.parseColor("#509AF3"));
                break;
            default:
                break;
        }

        // A TranslateAnimation does not move the view's real position, so fill-after keeps
        // rl_select drawn at the end offset. The next animation starts from current_pos to match
        // it.
        animation.setFillAfter(true);
        animation.setDuration(300);
        rl_select.startAnimation(animation);
    }

    /**
     * Pages come straight from mFragments, so the pager always gets the same four instances
     * created in initLayout rather than new ones.
     */
    private class FragmentAdapter extends FragmentStatePagerAdapter {
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        /**
         * Returning null means the adapter saves no page state into the pager's saved state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * 更新设备最新状态
     * @param message 传给我的设备页面的状态消息
     */
    public void updateDeviceStatus(String message) {

        // The message is passed to the device page first. The icon is then set from the status
        // list saved by the last successful query, with no network call.
        if (mMyDeviceFragment != null) {
            mMyDeviceFragment.updateDeviceStatus(message);
        }
        String udid_str = SharedPreferencesHelper.getUdId(mActivity);
        List<YLDeviceStatusBean.DeviceStatus> deviceStatusList = YLJsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(mActivity));
        if (deviceStatusList != null) {
            for (YLDeviceStatusBean.DeviceStatus d : deviceStatusList) {
                if (udid_str.equals(d.getUdid())) {
                    if (d.getOnline() == 2) {//音箱不在线
                        iv_status.setImageResource(R.drawable.yl_home_music_stop);

                    } else {//音箱在线
                        // Here only playing 2 shows stop, and any other value animates the playing
                        // icon. okCallBack instead treats only playing 1 as playing. Example:
                        // online 1 with playing 0 shows playing here but stop there.
                        if (d.getPlaying() == 2) {
                            iv_status.setImageResource(R.drawable.yl_home_music_stop);

                        } else {
                            iv_status.setImageResource(R.drawable.yl_home_music_playing);
                            AnimationDrawable mAnimationDrawable = (AnimationDrawable) iv_status.getDrawable();
                            mAnimationDrawable.start();
                        }
                    }

                    // Stops at the first entry matching the current udid, the same way okCallBack
                    // returns after its match.
                    break;
                }
            }
        }
    }

    /**
     * Each resume sends a new status query for the icon and asks the device page for its status.
     * Unlike onHiddenChanged, it does not reload the bound-device list.
     */
    @Override
    public void onResume() {
        super.onResume();

        //更新设备状态
        queryDeviceStatus();
        if (mMyDeviceFragment != null) {
            mMyDeviceFragment.getDeviceStatus();
        }
    }

}
