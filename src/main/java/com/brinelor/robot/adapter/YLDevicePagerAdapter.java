/*
 * Feeds a ViewPager with prebuilt device pages. Every page but the last shows the device at the
 * same index in the fragment's mDevInfoList, and the last page is always the add-device page.
 * instantiateItem binds a page by pointing the shared view fields at its children through
 * initView. It then fills in battery, online state, name, avatar and the selection marker from the
 * fragment's lists, matched by udid. Tapping a device's settings area stores its udid and app key,
 * moves the device to the front through sortData and asks the home activity to refresh.
 * notifyDataSetChanged and getItemPosition together make the pager rebuild every page after each
 * change.
 */
package com.brinelor.robot.adapter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLDeviceBasicInfo;
import com.brinelor.robot.model.YLDeviceInfoBean;
import com.brinelor.robot.model.YLDeviceStatusBean;
import com.brinelor.robot.model.YLMyDeviceBean;
import com.brinelor.robot.ui.YLAddNewDeviceActivity;
import com.brinelor.robot.ui.YLBaseActivity;
import com.brinelor.robot.ui.YLDeviceInfoActivity;
import com.brinelor.robot.ui.YLHomeActivity;
import com.brinelor.robot.ui.YLMyDeviceFragment;
import com.brinelor.robot.util.YLImageLoaderUtils;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.view.YLCircleImageView;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class YLDevicePagerAdapter extends PagerAdapter {

    /**
     * Page views in pager order. Its size is the page count, and its last entry is always shown as
     * the add-device page.
     */
    private List<View> mListViews;
    /**
     * Number of getItemPosition calls still to be answered with POSITION_NONE since the last
     * notifyDataSetChanged.
     */
    private int mChildCount = 0;
    /**
     * Reordered device list built by sortData and handed to the fragment.
     */
    public List<YLDeviceInfoBean.DeviceInfo> mDataList;
    /**
     * These view fields are re-pointed at the children of whichever page initView last ran on;
     * they are not kept per page.
     */
    private ImageView mIvSelect;
    private ImageView mIvSet;
    private ImageView mIvStatus;
    private ImageView mIvBattery;
    private TextView mTvDeviceName;
    private YLCircleImageView mIvDevice, mViewOffline;
    private ImageView mIvDeviceAdd;
    private RelativeLayout mRlSet;
    private YLMyDeviceFragment mMyDeviceFragment;
    private YLBaseActivity mActivity;

    public YLDevicePagerAdapter(List<View> viewList, YLMyDeviceFragment mMyDeviceFragment, YLBaseActivity mActivity) {
        this.mListViews = viewList;
        this.mMyDeviceFragment = mMyDeviceFragment;
        mDataList = new ArrayList<>();
        this.mActivity = mActivity;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, Object arg2) {
        // Skips positions past the end of the current view list, which can occur when the list
        // shrank before the pager destroyed its old pages. The removal is posted to the UI thread,
        // and any exception it throws is ignored.
        if (position <= mListViews.size()-1) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        container.removeView(mListViews.get(position));
                    } catch (Exception e) {
                    }
                }
            });

        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Arms getItemPosition so each existing page is reported as gone once. For example, with 3
        // pages the next 3 calls return POSITION_NONE and the pager re-creates all of them.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The page view is reused from mListViews, not inflated, so every binding below overwrites
        // whatever an earlier instantiateItem left on it.
        container.addView(mListViews.get(position), 0);
        View view = mListViews.get(position);
        // This must run before any field is used below, since the fields still point at the
        // previously bound page.
        initView(view);
        final int pos = position;
        int size = mListViews.size();
        // With one page or none there is no device, so the page shows only the add button.
        if (size <= 1) {
            mIvDevice.setVisibility(View.GONE);
            mIvSet.setVisibility(View.GONE);
            mRlSet.setVisibility(View.INVISIBLE);
            mIvStatus.setVisibility(View.INVISIBLE);
            mIvBattery.setVisibility(View.INVISIBLE);
            mIvDeviceAdd.setVisibility(View.VISIBLE);
            mIvDeviceAdd.setImageResource(R.drawable.yl_selector_device_add);
            mIvDeviceAdd.setOnClickListener(new ViewClick(pos));
            mTvDeviceName.setText(R.string.add_new_device_title);
        } else {
            // The last page is always the add page; pages 0 to size-2 map to the devices at the
            // same index.
            if (pos == size - 1) {
                mIvDevice.setVisibility(View.GONE);
                mIvSet.setVisibility(View.GONE);
                mRlSet.setVisibility(View.INVISIBLE);
                mIvStatus.setVisibility(View.INVISIBLE);
                mIvBattery.setVisibility(View.INVISIBLE);
                mIvDeviceAdd.setVisibility(View.VISIBLE);
                mIvDeviceAdd.setImageResource(R.drawable.yl_selector_device_add);
                mIvDeviceAdd.setOnClickListener(new ViewClick(pos));
                mTvDeviceName.setText(R.string.add_new_device_title);
            } else {
                mIvDevice.setImageResource(R.drawable.yl_icon_avatar1);
                mIvDevice.setVisibility(View.VISIBLE);
                mIvDevice.setOnClickListener(new ViewClick(pos));
                mViewOffline.setOnClickListener(new ViewClick(pos));
                mIvSet.setOnClickListener(new ViewClick(pos));
                mIvSet.setVisibility(View.VISIBLE);
                mRlSet.setVisibility(View.VISIBLE);
                mIvStatus.setVisibility(View.VISIBLE);
                mIvStatus.setOnClickListener(new ViewClick(pos));
                mIvBattery.setVisibility(View.VISIBLE);
                mIvBattery.setOnClickListener(new ViewClick(pos));
                mIvDeviceAdd.setVisibility(View.GONE);

                // If the fragment has no device at this index yet, the page keeps the visibility
                // set above but shows no device data.
                if (mMyDeviceFragment == null || mMyDeviceFragment.mDevInfoList == null || pos >= mMyDeviceFragment.mDevInfoList.size()) {
                    return mListViews.get(position);
                }
                final YLDeviceInfoBean.DeviceInfo deviceInfo = mMyDeviceFragment.mDevInfoList.get(pos);

                if (mMyDeviceFragment != null && mMyDeviceFragment.mDeviceBasicInfoList != null) {
                    // The battery icon comes from the basic-info entry with the same udid, and
                    // only the first match is used.
                    for (YLDeviceBasicInfo deviceBasicInfo : mMyDeviceFragment.mDeviceBasicInfoList) {
                        if (deviceInfo.getUdid().equals(deviceBasicInfo.getUdid())) {
                            try {
                                if (deviceBasicInfo.getOnline() == 1) {
                                    // A reading of -1% selects the animated drawable and starts
                                    // the animation.
                                    if (deviceBasicInfo.getBatPer().equals("-1%")) {
                                        mIvBattery.setImageResource(R.drawable.yl_batterying);
                                        AnimationDrawable animationDrawable = (AnimationDrawable) mIvBattery.getDrawable();
                                        animationDrawable.start();
                                    } else {
                                        String batteryStr = deviceBasicInfo.getBatPer();
                                        batteryStr = batteryStr.replace("%", "");
                                        // Maps the percentage to an icon in steps of ten. For
                                        // example, 57% gives 57/10 = 5 and icon_battery5, and 100%
                                        // gives icon_battery10. A value that is not a number
                                        // throws, and the catch shows the off icon.
                                        int battery = Integer.parseInt(batteryStr) / 10;
                                        mIvBattery.setImageResource(getResourceByReflect("icon_battery" + battery));
                                    }
                                } else {
                                    mIvBattery.setImageResource(R.drawable.yl_icon_battery_off);
                                }
                            } catch (Exception e) {
                                mIvBattery.setImageResource(R.drawable.yl_icon_battery_off);
                            }
                            break;
                        }
                    }
                }
                // Runs after the battery loop, so an online value of 2 replaces any battery icon
                // set above with the off icon and shows the offline overlay.
                if (mMyDeviceFragment != null && mMyDeviceFragment.mDeviceStatusList != null) {
                    for (YLDeviceStatusBean.DeviceStatus deviceStatus : mMyDeviceFragment.mDeviceStatusList) {
                        if (deviceInfo.getUdid().equals(deviceStatus.getUdid())) {
                            if (deviceStatus.getOnline() == 2) {
                                mIvStatus.setImageResource(R.drawable.yl_icon_outline);
                                mViewOffline.setVisibility(View.VISIBLE);
                                mIvBattery.setImageResource(R.drawable.yl_icon_battery_off);
                            } else {
                                mIvStatus.setImageResource(R.drawable.yl_icon_online);
                                mViewOffline.setVisibility(View.GONE);
                            }
                            break;
                        }
                    }
                }
                // With no distinct nickname, the label is the device string followed by the last
                // four characters of the udid.
                if (deviceInfo.getNickName() == null || deviceInfo.getNickName().equals("") || deviceInfo.getNickName().equals(deviceInfo.getUdid())) {
                    mTvDeviceName.setText(mMyDeviceFragment.getString(R.string.device) + deviceInfo.getUdid().substring(deviceInfo.getUdid().length() - 4));
                } else {
                    mTvDeviceName.setText(deviceInfo.getNickName());
                }
                // The avatar loads from the network only when a URL is given; otherwise the
                // default image set above stays.
                if (deviceInfo.getAvatarURL() != null && !deviceInfo.getAvatarURL().equals("")) {
                    YLImageLoaderUtils.getInstance().getImgFromNetByUrl(deviceInfo.getAvatarURL(), mIvDevice, R.drawable.yl_icon_avatar1);
                }
                // The page whose udid equals the fragment's current_udid gets the selected marker.
                if (mMyDeviceFragment.current_udid.equals(deviceInfo.getUdid())) {
                    mIvSelect.setImageResource(R.drawable.yl_device_icon_select2);
                } else {
                    mIvSelect.setImageResource(R.drawable.yl_device_icon_select1);
                }

                // Choosing this device saves its udid in shared preferences, and also the app key
                // of the matching mMyDeviceBean entry when one exists. It then makes the device
                // current, moves it to the front and refreshes the fragment's adapter and the home
                // activity's device status.
                mRlSet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferencesHelper.setUdId(mActivity, deviceInfo.getUdid());
                        String select_udid = deviceInfo.getUdid();
                        if (mMyDeviceFragment.mMyDeviceBean != null && mMyDeviceFragment.mMyDeviceBean.getSet() != null) {
                            for (YLMyDeviceBean.Udid udid : mMyDeviceFragment.mMyDeviceBean.getSet()) {
                                if (select_udid.equals(udid.getUdid())) {
                                    SharedPreferencesHelper.setDeviceAppkey(mActivity, udid.getdAppkey());
                                    break;
                                }
                            }
                        }
                        mMyDeviceFragment.current_udid = deviceInfo.getUdid();
                        if (mMyDeviceFragment.current_udid.equals(deviceInfo.getUdid())) {
                            mIvSelect.setImageResource(R.drawable.yl_device_icon_select2);
                            sortData(pos);
                        } else {
                            mIvSelect.setImageResource(R.drawable.yl_device_icon_select1);
                        }

                        if (mMyDeviceFragment != null && mMyDeviceFragment.mAdapter != null) {
                            // The adapter refresh and the status update both run only when the
                            // fragment has an adapter. The status call casts mActivity to
                            // YLHomeActivity, so any other host activity throws ClassCastException
                            // here.
                            mMyDeviceFragment.mAdapter.notifyDataSetChanged();
                            ((YLHomeActivity) mActivity).updateDeviceStatus();
                        }
                    }
                });
            }
        }
        return mListViews.get(position);
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is keyed by its view, because instantiateItem returns the view itself.
        return view == object;
    }

    private void initView(View view) {
        mIvDevice = (YLCircleImageView) view.findViewById(R.id.ivDevice);
        mIvDevice.setBorderWidth(10);
        mViewOffline = (YLCircleImageView) view.findViewById(R.id.view_offline);
        mViewOffline.setBorderWidth(0);
        mRlSet = (RelativeLayout) view.findViewById(R.id.rl_set);
        mIvSelect = (ImageView) view.findViewById(R.id.iv_select);
        mIvSet = (ImageView) view.findViewById(R.id.iv_set);
        mIvStatus = (ImageView) view.findViewById(R.id.iv_status);
        mIvBattery = (ImageView) view.findViewById(R.id.iv_battery);
        mTvDeviceName = (TextView) view.findViewById(R.id.tvDeviceName);
        mIvDeviceAdd = (ImageView) view.findViewById(R.id.ivDeviceAdd);
    }

    /**
     * Opens an activity for taps on a page, using the page position captured when the page was
     * bound.
     */
    class ViewClick implements View.OnClickListener {

        private int pos = 0;

        public ViewClick(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_battery:
                case R.id.iv_status:
                case R.id.iv_set:
                case R.id.ivDevice:
                case R.id.view_offline:
                    // The device list may have changed since the page was bound, so the captured
                    // position is checked again; if it is out of range, the user is asked to
                    // choose the device again.
                    if (mMyDeviceFragment == null || mMyDeviceFragment.mDevInfoList == null || pos >= mMyDeviceFragment.mDevInfoList.size()) {
                        YLToaster.showShortToast(mActivity,"请重新选择设备");
                        return;
                    }
                    Intent intent = new Intent(mActivity, YLDeviceInfoActivity.class);
                    if (mMyDeviceFragment.mMyDeviceBean != null && mMyDeviceFragment.mMyDeviceBean.getSet() != null) {
                        for (YLMyDeviceBean.Udid udid : mMyDeviceFragment.mMyDeviceBean.getSet()) {
                            if (mMyDeviceFragment.mDevInfoList.get(pos).getUdid().equals(udid.getUdid())) {
                                // The matching app key is passed only when one is found, while the
                                // udid is always passed.
                                intent.putExtra("dAppkey", udid.getdAppkey());
                                break;
                            }
                        }
                    }
                    intent.putExtra("udid", mMyDeviceFragment.mDevInfoList.get(pos).getUdid());
                    // Started from the fragment with request code 1000 so the fragment receives
                    // the result, the same as for the add page.
                    mMyDeviceFragment.startActivityForResult(intent, 1000);
                    mActivity.rightToLeft();
                    break;
                case R.id.ivDeviceAdd:
                    if (mMyDeviceFragment != null) {
                        Intent add_intent = new Intent(mActivity, YLAddNewDeviceActivity.class);
                        mMyDeviceFragment.startActivityForResult(add_intent, 1000);
                        mActivity.rightToLeft();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Looks up a drawable id by field name through reflection on R.drawable, and an unknown name
     * falls back to the battery-off icon. The argument to getInt is ignored because the field is
     * static.
     */
    private int getResourceByReflect(String imageName) {
        Class<R.drawable> drawable = R.drawable.class;
        Field field = null;
        int r_id;
        try {
            field = drawable.getField(imageName);
            r_id = field.getInt(field.getName());
        } catch (Exception e) {
            r_id = R.drawable.yl_icon_battery_off;
        }
        return r_id;
    }

    /**
     * Copies the fragment's device list, puts the entry at pos first and keeps the rest in their
     * order, then passes the result to the fragment. For example, [A, B, C] with pos 1 gives [B,
     * A, C]. An empty list leaves everything unchanged.
     */
    public void sortData(int pos) {
        List<YLDeviceInfoBean.DeviceInfo> centerDatas = new ArrayList<YLDeviceInfoBean.DeviceInfo>();
        centerDatas.addAll(mMyDeviceFragment.mDevInfoList);
        if (centerDatas.size() == 0) {
            return;
        }
        mDataList.clear();
        mDataList.add(centerDatas.get(pos));
        centerDatas.remove(pos);
        for (YLDeviceInfoBean.DeviceInfo data : centerDatas) {
            mDataList.add(data);
        }
        mMyDeviceFragment.sortListData(mDataList);
    }
}
