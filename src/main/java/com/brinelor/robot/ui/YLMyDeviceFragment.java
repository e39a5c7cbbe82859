/*
 * Shows the user's bound devices as pages of a ViewPager, with a row of dot indicators and a
 * loading panel that turns into an error and reload prompt. getMyBindDevice shows the spinner and
 * requests the bound-device list. The shared okCallBack then stores that list in mMyDeviceBean,
 * chooses and persists the current udid, and requests device info in batches. Each info response
 * rebuilds every page and moves the current device to the front. getDeviceStatus separately fills
 * mDeviceBasicInfoList. Reloads are triggered by becoming visible, resuming, a network change, a
 * push message with id 1011, and results from the add-device flow.
 */
package com.brinelor.robot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.adapter.YLDevicePagerAdapter;
import com.brinelor.robot.application.YLApplication;
import com.brinelor.robot.model.YLDeviceBasicInfo;
import com.brinelor.robot.model.YLDeviceBasicInfoBean;
import com.brinelor.robot.model.YLDeviceInfoBean;
import com.brinelor.robot.model.YLDeviceStatusBean;
import com.brinelor.robot.model.YLMyDeviceBean;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

/**
 * The adapter is built with this fragment as an argument, and the device lists and counters below
 * are public fields rather than private state.
 */
public class YLMyDeviceFragment extends YLBaseV4Fragment {
    private View view;
    /**
     * This field is static, so every instance of this class shares it. onAttach sets it and
     * onDetach clears it, which is why every network path checks it for null before touching
     * views.
     */
    private static YLBaseActivity mActivity;
    public YLDevicePagerAdapter mAdapter;
    LinearLayout circles;
    private ViewPager viewPager;
    /**
     * These three tags label each request. okCallBack uses them to route responses and errors, and
     * onDestroy uses them to cancel pending calls.
     */
    private final String MYDEVICE = "my_device";
    private final String DEVICEINFO = "device_info";
    private final String DEVICESTATUS = "device_status";
    /**
     * Holds the page views handed to mAdapter. It is cleared and refilled before each setAdapter
     * call, so its size matches deviceTotal after a load.
     */
    private List<View> mListViews = new ArrayList();
    public String current_udid = "";
    /**
     * Holds the number of pages. The empty and error paths force it to 1, and dot indicators are
     * drawn only when it is above 1.
     */
    public int deviceTotal = 1;
    public List<YLDeviceInfoBean.DeviceInfo> mDevInfoList;
    public List<YLDeviceStatusBean.DeviceStatus> mDeviceStatusList = new ArrayList();
    public List<YLDeviceBasicInfo> mDeviceBasicInfoList = new ArrayList();
    private RelativeLayout rl_load;
    private ImageView tv_load;
    private TextView tv_freshen;
    private TextView tv_tips;
    public YLMyDeviceBean mMyDeviceBean = new YLMyDeviceBean();
    private String bind_udid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is kept in a field, so a repeated onCreateView returns the same view
        // and skips setup. initView must run before initData, because initData uses viewPager and
        // tv_load.
        if (view == null) {
            view = inflater.inflate(R.layout.yl_activity_my_device, container, false);
            initView();
            initData();
            bind_udid = null;
        }

        // The listener is registered on every onCreateView call and removed in onDestroy.
        YLApplication.getInstance().addOnNetWorkChangeListener(onNetWorkChangeListener);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible refreshes both the status and the bound-device list. getDeviceStatus
        // returns early until a bound list has been loaded.
        if (isVisibleToUser){
            getDeviceStatus();
            getMyBindDevice();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host is cast to YLHomeActivity. Any exception from the cast or the call is
        // swallowed, so a different host does not stop the reload that follows.
        try {
            ((YLHomeActivity) mActivity).setPushListener();
        }catch (Exception e){}
        getMyBindDevice();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 only this overload assigns the activity, and from API 23 only
        // onAttach(Context) does. This way exactly one overload assigns the activity, whichever
        // ones the platform calls.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            mActivity = (YLBaseActivity) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (context instanceof Activity){
                mActivity = (YLBaseActivity) context;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(MYDEVICE);
        OkHttpUtils.getInstance().cancelTag(DEVICEINFO);
        YLApplication.getInstance().removeOnNetWorkChangeListener(onNetWorkChangeListener);
    }

    private void initView() {
        circles = (LinearLayout) view.findViewById(R.id.circles);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        rl_load = (RelativeLayout) view.findViewById(R.id.rl_load);
        tv_load = (ImageView) view.findViewById(R.id.tv_load);
        // The reload image stays disabled until an error path enables it as a button.
        tv_load.setEnabled(false);
        tv_freshen = (TextView) view.findViewById(R.id.tv_freshen);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        view.findViewById(R.id.btnAddDevice).setOnClickListener(clickListener);
    }

    private void initData() {
        current_udid = SharedPreferencesHelper.getUdId(mActivity);
        // The status list starts from the JSON cached in preferences, so pages can show status
        // before any request returns.
        mDeviceStatusList = YLJsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(mActivity));
        mAdapter = new YLDevicePagerAdapter(mListViews,this,mActivity);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Below KitKat the pager draws in software. Otherwise it keeps up to 3 offscreen pages on
        // each side and leaves a 20dp gap between pages.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            viewPager.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }else{
            viewPager.setOffscreenPageLimit(3);
            viewPager.setPageMargin(YLUtils.dip2px(mActivity,20.0F));
        }
        tv_load.setOnClickListener(clickListener);

    }

    /**
     * First reloads the cached status and redraws the pages, but only once the adapter and
     * activity exist. It then reads the message's id field. Malformed JSON or a missing id leaves
     * id at -1, so nothing more happens.
     */
    public void updateDeviceStatus(String message){
        if (mAdapter != null && mActivity != null){
            mDeviceStatusList = YLJsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils.getDeviceStatus(mActivity));
            mAdapter.notifyDataSetChanged();
        }

        if (!TextUtils.isEmpty(message)) {
            int id = -1;
            try {
                JsonParser parse = new JsonParser();  //创建json解析器
                JsonObject json = (JsonObject) parse.parse(message); //创建jsonObject对象
                id = json.get("id").getAsInt();
            } catch (Exception e) {
            }
            // message id 1011 means the bound device list has changed
            if (id == 1011){
                getMyBindDevice();
            }
        }
    }

    private void getDeviceInfo(List<DeviceUniqueInfo> deviceUniqueInfos) {
        HttpUtils.getDeviceInfoNew(mActivity,DEVICEINFO,deviceUniqueInfos,okCallBack);
    }

    /**
     * Needs a non-empty bound set and a stored udid, and otherwise returns without a request. It
     * sends every bound device as an appkey and udid pair, and also saves that list as JSON in
     * preferences. The reply is handled in the DEVICESTATUS branch of okCallBack.
     */
    public void getDeviceStatus(){
        if (mActivity != null){
            if (mMyDeviceBean == null || mMyDeviceBean.getSet() == null|| mMyDeviceBean.getSet().size() == 0){
                return;
            }

            List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<>();
            String udid_str = SharedPreferencesHelper.getUdId(mActivity);
            if (udid_str == null || udid_str.equals("")){
                return;
            }
            current_udid = udid_str;
            for (YLMyDeviceBean.Udid item : mMyDeviceBean.getSet()){
                DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                deviceUniqueInfo.setdAppkey(item.getdAppkey());
                deviceUniqueInfo.setUdid(item.getUdid());
                deviceUniqueInfos.add(deviceUniqueInfo);
            }
            SharedPreferencesUtils.setUserUdid(mActivity,YLJsonParseUtil.object2Json(deviceUniqueInfos));

            HttpUtils.getDeviceStatusNew(mActivity,DEVICESTATUS,deviceUniqueInfos,okCallBack);
        }
    }


    /**
     * Rebuilds one dot per page. The gap is 6dp converted to pixels and rounded, so at density 2.0
     * it is (int)(12 + 0.5) = 12 px on each side. The loop condition also requires deviceTotal >
     * 1, so a single page gets no dots.
     */
    private void buildCircles() {
        if (mActivity != null){
            circles.removeAllViews();

            float density = mActivity.getResources().getDisplayMetrics().density;
            int margin = (int)(6.0F * density + 0.5F);

            for(int i = 0; i < deviceTotal && deviceTotal > 1; ++i) {
                ImageView circle = new ImageView(mActivity);
                circle.setImageResource(R.drawable.yl_icon_scroll1);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                circle.setLayoutParams(params);
                circle.setAdjustViewBounds(true);
                circle.setPadding(margin, 0, margin, 0);
                circles.addView(circle);
            }
            setIndicator(0);
        }
    }

    /**
     * Marks the dot at current_position as selected and resets all the others. An out-of-range
     * position, or a single page, changes nothing. A missing child is skipped when there are fewer
     * dots than pages.
     */
    private void setIndicator(int current_position) {
        if(current_position < deviceTotal && deviceTotal > 1) {
            for(int i = 0; i < deviceTotal; ++i) {
                ImageView circle = (ImageView)circles.getChildAt(i);
                if(circle != null) {
                    if(i == current_position) {
                        circle.setImageResource(R.drawable.yl_icon_scroll2);
                    } else {
                        circle.setImageResource(R.drawable.yl_icon_scroll1);
                    }
                }
            }
        }

    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int l, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            setIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * tv_load acts as the reload button. btnAddDevice starts the setup flow with request code
     * 1000, whose results 1001 and 1002 are handled in onActivityResult.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id){
                case R.id.tv_load:
                    getMyBindDevice();
                    break;
                case R.id.btnAddDevice:

                    Intent intent = new Intent(mActivity, YLConnectNetworkFirstStepActivity.class);
                    startActivityForResult(intent, 1000);
                    mActivity.rightToLeft();

                    break;
            }
        }
    };

    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // A failed bound-device or device-info request shows the load error and the reload
            // button; errors for the status request are ignored.
            if ((tag.toString().equals(MYDEVICE) || tag.toString().equals(DEVICEINFO)) && viewPager != null) {

                // The normal path resets the pager to one empty page and then shows the error
                // panel. If any step throws, the catch still shows the same panel, with the red
                // given as a literal colour instead of a resource.
                try {
                    deviceTotal = 1;
                    mListViews.clear();
                    View view = LayoutInflater.from(mActivity).inflate(R.layout.yl_fragment_device, null);
                    mListViews.add(view);
                    viewPager.setAdapter(mAdapter);
                    buildCircles();
                    rl_load.setVisibility(View.VISIBLE);
                    tv_load.setImageResource(R.drawable.yl_card_loading);
                    // The loading drawable is set again and its animation stopped before it is
                    // swapped for the reload image.
                    AnimationDrawable animationDrawable = (AnimationDrawable) tv_load.getDrawable();
                    animationDrawable.stop();
                    tv_load.setImageResource(R.drawable.yl_im_reload);
                    tv_load.setEnabled(true);
                    tv_freshen.setVisibility(View.VISIBLE);
                    tv_tips.setText(R.string.add_device_loading_error);
                    tv_tips.setTextColor(getResources().getColor(R.color.holo_red_light));
                } catch (Exception e1) {
                    rl_load.setVisibility(View.VISIBLE);
                    tv_load.setImageResource(R.drawable.yl_card_loading);
                    AnimationDrawable animationDrawable = (AnimationDrawable) tv_load.getDrawable();
                    animationDrawable.stop();
                    tv_load.setImageResource(R.drawable.yl_im_reload);
                    tv_load.setEnabled(true);
                    tv_freshen.setVisibility(View.VISIBLE);
                    tv_tips.setText(R.string.add_device_loading_error);
                    tv_tips.setTextColor(Color.parseColor("#ffff4444"));
                }
            }
        }

        @Override
        public void onResponse(Object response, Object tag) {
            // A null response, or one that parses to no set, clears the bean and shows the error
            // panel with reload enabled.
            if (tag.toString().equals(MYDEVICE)){
                if (response != null ){
                    mMyDeviceBean = YLJsonParseUtil.json2Object(response.toString(), YLMyDeviceBean.class);
                }else{
                    mMyDeviceBean = null;
                }
                if ( mMyDeviceBean == null || mMyDeviceBean.getSet() == null){
                    rl_load.setVisibility(View.VISIBLE);
                    tv_load.setImageResource(R.drawable.yl_card_loading);
                    AnimationDrawable animationDrawable = (AnimationDrawable) tv_load.getDrawable();
                    animationDrawable.stop();
                    tv_load.setImageResource(R.drawable.yl_im_reload);
                    tv_load.setEnabled(true);
                    tv_freshen.setVisibility(View.VISIBLE);
                    tv_tips.setText(R.string.add_device_loading_error);
                    tv_tips.setTextColor(getResources().getColor(R.color.holo_red_light));
                    return;
                }
                // The count is stored before the activity and pager check, so deviceTotal holds
                // the bound count even when no pages are built.
                deviceTotal =  mMyDeviceBean.getSet().size();
                if (mActivity == null || viewPager == null){
                    return;
                }
                // With no bound devices the info list is dropped and the pager shows one empty
                // page, with the loading panel hidden rather than an error.
                if (deviceTotal == 0) {
                    mDevInfoList = null;
                    deviceTotal = 1;
                    mListViews.clear();
                    View view = LayoutInflater.from(mActivity).inflate(R.layout.yl_fragment_device, null);
                    mListViews.add(view);
                    viewPager.setAdapter(mAdapter);
                    buildCircles();
                    rl_load.setVisibility(View.GONE);
                    tv_load.setImageResource(R.drawable.yl_card_loading);
                    AnimationDrawable animationDrawable = (AnimationDrawable) tv_load.getDrawable();
                    animationDrawable.stop();
                }else {
                    List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<>();
                    //获取本地存储的udid,并判断udid是否在已绑定的设置列表中
                    String udid_str = SharedPreferencesHelper.getUdId(mActivity);
                    String deviceAppkey = SharedPreferencesHelper.getDeviceAppkey(mActivity);
                    // A missing stored udid or appkey falls back to the first bound device, and
                    // null becomes an empty string before it is saved.
                    if (TextUtils.isEmpty(udid_str)) {
                        udid_str = mMyDeviceBean.getSet().get(0).getUdid();
                        if (udid_str == null){
                            udid_str = "";
                        }
                        SharedPreferencesHelper.setUdId(mActivity, udid_str);
                    }
                    if (TextUtils.isEmpty(deviceAppkey)) {
                        deviceAppkey = mMyDeviceBean.getSet().get(0).getdAppkey();
                        if (deviceAppkey == null){
                            deviceAppkey = "";
                        }
                        SharedPreferencesHelper.setDeviceAppkey(mActivity, deviceAppkey);
                    }
                    current_udid = udid_str;
                    // isRemove stays true when the stored udid matches none of the bound devices.
                    // The first device then becomes current, and its udid and appkey are persisted
                    // together.
                    boolean isRemove = true;
                    for (YLMyDeviceBean.Udid item :mMyDeviceBean.getSet()){
                        DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                        deviceUniqueInfo.setdAppkey(item.getdAppkey());
                        deviceUniqueInfo.setUdid(item.getUdid());
                        deviceUniqueInfos.add(deviceUniqueInfo);
                        if (current_udid.equals(item.getUdid())){
                            isRemove = false;
                        }
                    }
                    if (isRemove){
                        current_udid = mMyDeviceBean.getSet().get(0).getUdid();
                        SharedPreferencesHelper.setUdId(mActivity, current_udid);
                        SharedPreferencesHelper.setDeviceAppkey(mActivity,mMyDeviceBean.getSet().get(0).getdAppkey());
                    }
                    SharedPreferencesUtils.setUserUdid(mActivity,YLJsonParseUtil.object2Json(deviceUniqueInfos));
                    // Device info is requested in batches of at most 100. With 250 bound devices,
                    // (250 + 99) / 100 gives 3 requests of 100, 100 and 50 devices; with 100 devices
                    // it gives a single request, with 201 three.
                    int count = (deviceTotal + 99) / 100;
                    // The old info list is emptied before the batches go out, so the batch
                    // responses fill it from scratch.
                    if (mDevInfoList != null){
                        mDevInfoList.clear();
                    }
                    // request device info in batches of up to 100 devices
                    for (int i = 0;i < count;i++){
                        List<DeviceUniqueInfo> deviceUniqueInfos_item = new ArrayList<>();
                        // The bound check leaves the last batch partial. With 250 devices, batch i
                        // = 2 takes indexes 200 to 249 and skips j from 50 on.
                        for (int j = 0; j < 100; j++) {
                            if (i*100 + j < deviceTotal) {
                                DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
                                deviceUniqueInfo.setUdid(mMyDeviceBean.getSet().get(i * 100 + j).getUdid());
                                deviceUniqueInfo.setdAppkey(mMyDeviceBean.getSet().get(i * 100 + j).getdAppkey());
                                deviceUniqueInfos_item.add(deviceUniqueInfo);
                            }
                        }
                        getDeviceInfo(deviceUniqueInfos_item);
                    }
                }

            }else if (tag.toString().equals(DEVICEINFO)){
                // Info responses that arrive after the activity has detached are parsed and then
                // dropped.
                YLDeviceInfoBean deviceInfoBean = YLJsonParseUtil.json2Object(response.toString(), YLDeviceInfoBean.class);
                if (mActivity == null){
                    return;
                }
                if (deviceInfoBean == null || deviceInfoBean.getDevInfoList() == null){
                    rl_load.setVisibility(View.VISIBLE);
                    tv_load.setImageResource(R.drawable.yl_card_loading);
                    AnimationDrawable animationDrawable = (AnimationDrawable) tv_load.getDrawable();
                    animationDrawable.stop();
                    tv_load.setImageResource(R.drawable.yl_im_reload);
                    tv_load.setEnabled(true);
                    tv_freshen.setVisibility(View.VISIBLE);
                    tv_tips.setText(R.string.add_device_loading_error);
                    tv_tips.setTextColor(getResources().getColor(R.color.holo_red_light));
                    return;
                }

                // Each DEVICEINFO response adds its batch of devices to the list, which the
                // bound-device response has emptied. A device answered again, as after a repeated
                // load, takes the place of its old entry.
                if (mDevInfoList == null){
                    mDevInfoList = new ArrayList<>();
                }else{
                    for (YLDeviceInfoBean.DeviceInfo item : deviceInfoBean.getDevInfoList()) {
                        // The loop runs backwards, so removing an entry does not shift any index
                        // still to be checked.
                        for (int i = mDevInfoList.size() - 1; i >= 0; i--) {
                            if (mDevInfoList.get(i).getUdid().equals(item.getUdid())) {
                                mDevInfoList.remove(i);
                            }
                        }
                    }
                }

                mDevInfoList.addAll(deviceInfoBean.getDevInfoList());
                // move the current device to the front of the list
                YLDeviceInfoBean.DeviceInfo deviceInfo = null;
                // The loop breaks as soon as it removes the match, so the iterator is never
                // advanced after the list changes. If current_udid is absent, the order stays as
                // received.
                for (YLDeviceInfoBean.DeviceInfo item : mDevInfoList){
                    if (item.getUdid().equals(current_udid)){
                        deviceInfo = item;
                        mDevInfoList.remove(item);
                        break;
                    }
                }
                if (deviceInfo != null) {
                    mDevInfoList.add(0, deviceInfo);
                    mAdapter.sortData(0);
                }

                // There is always one page more than the devices received, so 3 devices give 4
                // pages and 4 dots.
                deviceTotal = mDevInfoList.size() + 1;

                mListViews.clear();
                // Every batch response rebuilds all the pages. With 250 devices answered in full
                // batches, the pager is set three times, growing from 101 to 201 to 251 pages.
                for (int i = 0;i < deviceTotal;i++){
                    View view = LayoutInflater.from(mActivity).inflate(R.layout.yl_fragment_device, null);
                    mListViews.add(view);
                }
                viewPager.setAdapter(mAdapter);
                buildCircles();
                rl_load.setVisibility(View.GONE);
                tv_load.setImageResource(R.drawable.yl_card_loading);
                AnimationDrawable animationDrawable = (AnimationDrawable) tv_load.getDrawable();
                animationDrawable.stop();
            }else if (tag.toString().equals(DEVICESTATUS)){
                // A status reply is used only when err is 0 and its list is non-null. Any other
                // reply keeps the previous list.
                YLDeviceBasicInfoBean deviceBasicInfoBean = YLJsonParseUtil.json2Object(response.toString(), YLDeviceBasicInfoBean.class);
                if (deviceBasicInfoBean != null && deviceBasicInfoBean.getErr() == 0 && deviceBasicInfoBean.getList() != null){
                    mDeviceBasicInfoList = deviceBasicInfoBean.getList();
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 with result 1001 or 1002 saves the returned edit_udid and reloads the list.
        // Result 1005 from any request goes through flushViewDatas instead.
        if (requestCode == 1000 && (resultCode == 1001 || resultCode == 1002)) {
            if (data != null) {
                bind_udid = data.getStringExtra("edit_udid");
            }

            getMyBindDevice();
        }
        if (resultCode == 1005) {
            flushViewDatas();
        }
    }

    /**
     * Can run before onCreateView, for example from setUserVisibleHint, so each view is
     * null-checked. It starts the spinner, disables reload, resets the pager and then requests the
     * bound list.
     */
    public void getMyBindDevice() {
        if (mActivity != null) {
            if (rl_load != null){
                rl_load.setVisibility(View.VISIBLE);
            }
            if (tv_load != null){
                tv_load.setImageResource(R.drawable.yl_card_loading);
                tv_load.setEnabled(false);
                AnimationDrawable animationDrawable = (AnimationDrawable) tv_load.getDrawable();
                animationDrawable.start();
            }
            if (tv_freshen != null){
                tv_freshen.setVisibility(View.INVISIBLE);
            }if (tv_tips != null){
                tv_tips.setText(R.string.add_device_loading);
                tv_tips.setTextColor(Color.parseColor("#dadada"));
            }

            if (viewPager != null){
                viewPager.setAdapter(mAdapter);
            }
            if (mActivity != null) {
                HttpUtils.getMyBindDevice(mActivity, MYDEVICE, okCallBack);
            }
        }
    }

    /**
     * Holds a copy filled by sortListData, which flushViewDatas later uses in place of
     * mDevInfoList's contents.
     */
    private List<YLDeviceInfoBean.DeviceInfo> dataShow = new ArrayList<>();

    public void sortListData( List<YLDeviceInfoBean.DeviceInfo> list){
        dataShow.clear();
        dataShow.addAll(list);
    }

    /**
     * If a copy is waiting, its entries replace the info list's contents in place and the pager
     * jumps to the first page without rebuilding the pages. With no copy it reloads from the
     * server.
     */
    public void flushViewDatas() {
        if (mDevInfoList != null && dataShow != null && dataShow.size() > 0) {
            mDevInfoList.clear();
            mDevInfoList.addAll(dataShow);

            viewPager.setCurrentItem(0);
        }else{
            getMyBindDevice();
        }
    }

    YLApplication.OnNetWorkChangeListener onNetWorkChangeListener = new YLApplication.OnNetWorkChangeListener() {

        @Override
        public void onNetWorkStatusChange(int netWorkStatus) {
            // Any network status other than -1 triggers a full reload of the bound list.
            if (netWorkStatus != -1){
                getMyBindDevice();
            }
        }
    };

}
