/*
 * Lists sleep durations in minutes from an int array and marks the row whose value equals the
 * current sleep time passed to the constructor. Labels are built in Chinese: the value 10 gets a
 * "recommended" suffix and -1 means no sleep. When isTWLanguage is true, each label is passed
 * through Utils.s2t. Clicking a row hands its value to YLDeviceInfoActivity.setDeviceSleepTime.
 * The adapter never changes mCurrentSleepTime itself, so the mark moves only if a new adapter is
 * built with the new value.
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
import com.brinelor.robot.ui.YLDeviceInfoActivity;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;
import com.unisound.unikar.karlibrary.util.Utils;

public class YLSetDeviceSleepTimeAdapter extends BaseAdapter {

    private Context mContext;
    private int[] mTimeList;// 休眠时间
    private int mCurrentSleepTime;// 当前休眠时间

    public YLSetDeviceSleepTimeAdapter(Context context, int[] timeList, int current_sleep_time) {
        this.mContext = context;
        this.mTimeList = timeList;
        this.mCurrentSleepTime = current_sleep_time;
    }

    @Override
    public int getCount() {
        return mTimeList.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.yl_item_device_sleep_time, parent, false);
        // final, so the click listener below captures this row's value.
        final int time = mTimeList[position];
        final ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
        // Example: with timeList {5, 10, -1} and a current time of 10, only row 1 shows the
        // selected icon.
        if (mCurrentSleepTime == time) {
            iv_select.setImageResource(R.drawable.yl_device_icon_select2);
        } else {
            iv_select.setImageResource(R.drawable.yl_device_icon_1);
        }
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        String siplifiedText = "";
        // Examples: 10 gives "10分钟（推荐）", 30 gives "30分钟", and -1 gives "不休眠".
        if (time == 10) {
            siplifiedText = time + "分钟（推荐）";
        } else if (time == -1) {
            siplifiedText = "不休眠";
        } else {
            siplifiedText = time + "分钟";
        }
        if (SharedPreferencesUtils.isTWLanguage(mContext)) {
            tv_time.setText(Utils.s2t(siplifiedText));
        } else {
            tv_time.setText(siplifiedText);
        }
        view.findViewById(R.id.rl_info).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((YLDeviceInfoActivity) mContext).setDeviceSleepTime(time);
            }
        });
        View view_line = view.findViewById(R.id.view_line);
        // The divider is hidden on the last row only, so no line appears under the list.
        if (position == mTimeList.length - 1) {
            view_line.setVisibility(View.GONE);
        } else {
            view_line.setVisibility(View.VISIBLE);
        }
        return view;
    }

}
