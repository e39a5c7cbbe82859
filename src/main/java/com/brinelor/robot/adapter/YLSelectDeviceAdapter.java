/*
 * Lists devices in a selection popup that belongs to YLMusicActivity and inflates a new row on
 * every getView call. The check icon of each row comes from the activity's select_udid field. A
 * click first reads the device-status list cached in shared preferences and refuses a device whose
 * status says online == 2, showing the off-line toast. Otherwise it needs a non-empty udid or a
 * true Wi-Fi state; it then toggles the device's select flag, writes its udid into select_udid,
 * redraws and closes the popup through the activity. If neither condition holds, it shows the
 * network toast.
 */
package com.brinelor.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLDeviceInfoBean;
import com.brinelor.robot.model.YLDeviceStatusBean;
import com.brinelor.robot.ui.YLMusicActivity;
import com.brinelor.robot.util.YLImageLoaderUtils;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.util.YLUtils;
import com.brinelor.robot.view.YLCircleImageView;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import java.util.List;

public class YLSelectDeviceAdapter extends BaseAdapter {

    private YLMusicActivity mContext;
    private List<YLDeviceInfoBean.DeviceInfo> mDeviceInfoList;

    public YLSelectDeviceAdapter(Context context, List<YLDeviceInfoBean.DeviceInfo> deviceInfoList) {
        // The cast means any context other than YLMusicActivity throws ClassCastException when the
        // adapter is built.
        this.mContext = (YLMusicActivity) context;
        this.mDeviceInfoList = deviceInfoList;
    }

    @Override
    public int getCount() {
        return mDeviceInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the device object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates and binds a new row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.yl_em_manage_device_item, parent, false);
        final YLDeviceInfoBean.DeviceInfo deviceInfo = mDeviceInfoList.get(position);
        YLCircleImageView avatar = (YLCircleImageView) view.findViewById(R.id.avatar);
        // The first entry always gets the fixed drawable, whatever its avatar URL is.
        if (position == 0) {
            avatar.setImageResource(R.drawable.yl_chat_im_moble);
        } else {
            setUserAvatar(deviceInfo.getAvatarURL(), avatar);
        }
        final ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
        // select_udid must not be null here, or equals throws; only rows whose udid equals it get
        // the selected icon.
        if (mContext.select_udid.equals(deviceInfo.getUdid()))
            iv_select.setImageResource(R.drawable.yl_device_icon_select2);
        else
            iv_select.setImageResource(R.drawable.yl_device_icon_select1);
        TextView name = (TextView) view.findViewById(R.id.name);
        // A null or empty nickname falls back to the udid.
        if (deviceInfo.getNickName() != null) {
            name.setText(!deviceInfo.getNickName().equals("") ? deviceInfo.getNickName() : deviceInfo.getUdid());
        } else {
            name.setText(deviceInfo.getUdid());
        }
        view.findViewById(R.id.rl_info).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 离线设备不可选择
                List<YLDeviceStatusBean.DeviceStatus> deviceStatusList = YLJsonParseUtil.json2DeviceStatusArray(SharedPreferencesUtils
                        .getDeviceStatus(mContext));
                // When nothing is cached the list is null and no device counts as offline;
                // otherwise the first matching udid with online == 2 stops the click.
                if (deviceStatusList != null) {
                    for (YLDeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
                        if (deviceInfo.getUdid().equals(deviceStatus.getUdid()) && deviceStatus.getOnline() == 2) {
                            YLToaster.showShortToast(mContext, mContext.getString(R.string.device_off_line));
                            return;
                        }
                    }
                }
                // Example: a device with udid "" is accepted only when getWifiState returns true.
                if ((deviceInfo.getUdid() != null && !deviceInfo.getUdid().equals("")) || YLUtils.getWifiState(mContext)) {
                    deviceInfo.setSelect(!deviceInfo.isSelect());
                    // select_udid is set on every accepted click, whatever the toggled flag now
                    // is; the redraw that follows draws the icon from select_udid, not from
                    // isSelect.
                    mContext.select_udid = deviceInfo.getUdid();
                    if (deviceInfo.isSelect())
                        iv_select.setImageResource(R.drawable.yl_device_icon_select2);
                    else
                        iv_select.setImageResource(R.drawable.yl_device_icon_select1);
                    notifyDataSetChanged();
                    mContext.dismissSelectPop();
                } else {
                    YLToaster.showShortToast(mContext, mContext.getString(R.string.network_enable));
                }

            }
        });
        return view;
    }

    /**
     * Static, so other classes can load a network avatar into any ImageView; the yl_icon_avatar1
     * drawable is passed to the loader along with the URL.
     */
    public static void setUserAvatar(String avatar, ImageView imageView) {
        YLImageLoaderUtils.getInstance().getImgFromNetByUrl(avatar, imageView, R.drawable.yl_icon_avatar1);
    }

}
