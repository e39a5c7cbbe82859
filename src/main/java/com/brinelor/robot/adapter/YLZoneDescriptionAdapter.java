/*
 * Lists phone zones, each row showing a zone name and its code with a leading plus sign. A tap on
 * a row becomes a call to YLResetPasswordActivity.setArea with that row's position. The activity
 * serves both as the inflation context and as the receiver of the choice. The position handed over
 * is an index into the list given to the constructor.
 */
package com.brinelor.robot.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLZoneDescriptionModel;
import com.brinelor.robot.ui.YLResetPasswordActivity;

import java.util.List;

/**
 * Phone zone list of the reset password screen. The screen sets no item listener, so a tap on a
 * row hands its position to YLResetPasswordActivity.setArea.
 */
public class YLZoneDescriptionAdapter extends BaseAdapter {

    private YLResetPasswordActivity mActivity;
    private List<YLZoneDescriptionModel> mList;

    public YLZoneDescriptionAdapter(YLResetPasswordActivity activity, List<YLZoneDescriptionModel> list) {
        this.mActivity = activity;
        this.mList = list;
    }

    public int getCount() {
        // A null list yields zero rows, but getItem and getView then assume a non-null list.
        return mList == null ? 0 : mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * position is final so that the click listener created below can capture it.
     */
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mActivity).inflate(R.layout.yl_zone_description_item, parent, false);
            viewHolder.tvName_yl = (TextView) view.findViewById(R.id.tv_zone_name);
            viewHolder.tvCode_yl = (TextView) view.findViewById(R.id.tv_zone_code);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Name and code are read fresh on every bind, so a recycled row never keeps the previous
        // zone's text.
        YLZoneDescriptionModel model = mList.get(position);
        viewHolder.tvName_yl.setText(model.getName());
        // For example "+86".
        viewHolder.tvCode_yl.setText("+" + model.getCode());
        // A fresh listener on every bind, so a recycled row reports its current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.setArea(position);
            }
        });
        return view;
    }

    final static class ViewHolder {
        TextView tvName_yl;
        TextView tvCode_yl;
    }
}
