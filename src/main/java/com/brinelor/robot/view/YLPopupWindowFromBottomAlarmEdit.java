/*
 * Shows a full-screen popup of alarm options, each row with a name and a checked or unchecked
 * icon. The constructor builds a private list from the caller's items. The inner adapter and every
 * row's click handler share that list, so tapping a row flips its flag and redraws the list. The
 * confirm and cancel buttons go to the caller's listener, which can then read the edited states
 * through getAlarmDatas().
 */
package com.brinelor.robot.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLAlarmEditItem;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;
import com.unisound.unikar.karlibrary.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：闹钟设置的选项list
 */
public class YLPopupWindowFromBottomAlarmEdit extends PopupWindow {

    private View mMenuView;
    /**
     * Holds whatever each passed item's clone() returns, never the caller's list object itself.
     */
    public  List<YLAlarmEditItem>             alarmDatas;
    public  Button                            btn_alarm_edit_confirm, btn_alarm_edit_cancel;
    public  ListView                          lv_alarm_content_edit;
    private MyAdapter                         mMyAdapter;
    private Context                           mContext;


    public YLPopupWindowFromBottomAlarmEdit(Context context, List<YLAlarmEditItem> datas, View.OnClickListener itemsOnClick) {
        super();
        mContext = context;
        // A null datas argument skips the loop, so the popup shows an empty list and getCount()
        // returns 0 instead of throwing.
        alarmDatas = new ArrayList<YLAlarmEditItem>();
        if (datas != null) {
            for (YLAlarmEditItem item : datas) {
                alarmDatas.add(item.clone());
            }
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.yl_popup_window_from_bottom_alarm_edit, null);
        // The window fills the screen, so touches that no child consumes reach this root and close
        // the popup; returning true ends handling of the event.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                YLPopupWindowFromBottomAlarmEdit.this.dismiss();
                return true;
            }
        });
        lv_alarm_content_edit = (ListView) mMenuView.findViewById(R.id.lv_alarm_content_edit);
        btn_alarm_edit_confirm = (Button) mMenuView.findViewById(R.id.btn_alarm_edit_confirm);
        btn_alarm_edit_cancel = (Button) mMenuView.findViewById(R.id.btn_alarm_edit_cancel);
        // Both buttons share one caller listener, which receives the clicked view and must tell
        // them apart itself; neither button dismisses the popup here.
        mMenuView.findViewById(R.id.btn_alarm_edit_cancel).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.btn_alarm_edit_confirm).setOnClickListener(itemsOnClick);


        // Passing alarmDatas itself rather than a copy is what makes the row toggles visible both
        // to getView() and to getAlarmDatas().
        mMyAdapter = new MyAdapter(alarmDatas);
        lv_alarm_content_edit.setAdapter(mMyAdapter);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.anim_menu_bottombar);
    }


    class ViewHolder {

        TextView     name;
        ImageView    state;
        RelativeLayout rl_time;

    }

    /**
     * Returns the live list, including flags toggled since construction, not a snapshot.
     */
    public List<YLAlarmEditItem> getAlarmDatas() {
        return alarmDatas;
    }

    public class MyAdapter extends BaseAdapter {

        private List<YLAlarmEditItem> datas;

        public MyAdapter(List<YLAlarmEditItem> data) {
            this.datas = data;

        }

        public int getCount() {
            return datas.size();
        }

        public Object getItem(int position) {
            return datas.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;

            // A new row inflates the item layout and caches its three views in a ViewHolder tag; a
            // recycled row reads the holder back instead of searching its views again.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(mContext).inflate(R.layout.yl_popup_window_from_bottom_alarm_edit_listitem, null);

                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_alarm_edit_pop_item);
                viewHolder.state = (ImageView) convertView.findViewById(R.id.iv_alarm_edit_pop_item);
                viewHolder.rl_time = (RelativeLayout) convertView.findViewById(R.id.rl_time);
                convertView.setTag(viewHolder);

            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The name goes through Utils.s2t only when isTWLanguage reports true for this
            // context; otherwise it is shown as stored.
            if (SharedPreferencesUtils.isTWLanguage(mContext)) {
                viewHolder.name.setText(Utils.s2t(datas.get(position).getName()));
            }
            else {
                viewHolder.name.setText(datas.get(position).getName());
            }
            if(datas.get(position).isChecked()){
                viewHolder.state.setImageResource(R.drawable.yl_device_icon_select2);
            }else{
                viewHolder.state.setImageResource(R.drawable.yl_device_icon_select1);
            }
            // The listener is set on every bind because a recycled row may now show another
            // position, and the captured position ties it to the current item. For example,
            // tapping row 2 flips item 2's flag, and notifyDataSetChanged() rebuilds row 2 with
            // the other icon.
            viewHolder.rl_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alarmDatas.get(position).setChecked(!alarmDatas.get(position).isChecked());
                    mMyAdapter.notifyDataSetChanged();
                }
            });



            return convertView;
        }




    }


}
