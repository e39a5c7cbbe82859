/*
 * Lists devices with an avatar, a display name and a check icon, and lets the user toggle each
 * device. The selected flag is stored on each DeviceInfo. A caller holding the same list can
 * therefore read which devices were chosen, and redrawn rows show the stored state.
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
import com.brinelor.robot.util.YLImageLoaderUtils;
import com.brinelor.robot.view.YLCircleImageView;

import java.util.List;

public class YLManagerDeviceAdapter extends BaseAdapter {
    private Context mContext;
    private List<YLDeviceInfoBean.DeviceInfo> mDeviceInfoList;

    public YLManagerDeviceAdapter(Context context, List<YLDeviceInfoBean.DeviceInfo> mDeviceInfoList) {
        this.mContext = context;
        this.mDeviceInfoList = mDeviceInfoList;
    }


    @Override
    public int getCount() {
        return mDeviceInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated against parent without attaching, so the row gets layout params from the
        // parent. A new row is made on every call.
        View info = LayoutInflater.from(mContext).inflate(R.layout.yl_em_manage_device_item, parent, false);
        final YLDeviceInfoBean.DeviceInfo deviceInfo = mDeviceInfoList.get(position);
        YLCircleImageView avatar = (YLCircleImageView) info.findViewById(R.id.avatar);
        setUserAvatar(deviceInfo.getAvatarURL(), avatar);
        final ImageView iv_select = (ImageView) info.findViewById(R.id.iv_select);
        if (deviceInfo.isSelect()){
            iv_select.setImageResource(R.drawable.yl_icon_select2);
        }else{
            iv_select.setImageResource(R.drawable.yl_icon_select1);
        }

        TextView name = (TextView) info.findViewById(R.id.name);

        // The nickname is used only when it is non-null, non-empty and differs from the udid.
        // Otherwise the label is the device string plus the last four characters of the udid, so
        // udid ABCDEF1234 gives the device text followed by 1234. In that case the udid must be
        // non-null and at least four characters long, or substring throws.
        if (deviceInfo.getNickName() != null && !deviceInfo.getNickName().equals(deviceInfo.getUdid())){
            name.setText(!deviceInfo.getNickName().equals("")? deviceInfo.getNickName():mContext.getString(R.string.device) + deviceInfo.getUdid().substring(deviceInfo.getUdid().length() - 4));
        }else{
            name.setText(mContext.getString(R.string.device) + deviceInfo.getUdid().substring(deviceInfo.getUdid().length() - 4));
        }

        info.findViewById(R.id.rl_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the model flag first, then redraws only this row's icon from it, without
                // calling notifyDataSetChanged.
                deviceInfo.setSelect(!deviceInfo.isSelect());
                if (deviceInfo.isSelect()){
                    iv_select.setImageResource(R.drawable.yl_icon_select2);
                }else{
                    iv_select.setImageResource(R.drawable.yl_icon_select1);
                }
            }
        });

        return info;
    }

    /**
     * Loads the avatar URL into the view with yl_icon_avatar1 as the default image.
     */
    public static void setUserAvatar(String imageName, ImageView imageView) {
        YLImageLoaderUtils.getInstance().getImgFromNetByUrl(imageName, imageView, R.drawable.yl_icon_avatar1);
    }

}
