/*
 * Builds a full-window popup from a layout with an action item and a cancel item, labels both from
 * string resources and hands clicks on either one to the caller's listener. showPopupView shows it
 * against the bottom centre of the given view's window.
 */
package com.brinelor.robot.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinelor.robot.R;

/**
 * 类描述：底部弹出的单项操作菜单。操作项 id 为 tv_other，取消项 id 为 tv_cancel，两者都交给调用者的监听
 */
public class YLPopupWindowCommonFromBottom extends PopupWindow {

    private View mMenuView;

    /**
     * Note the argument order: cancelRes labels tv_cancel and titleRes labels the action item
     * tv_other. Both are string resource ids passed to setText.
     */
    public YLPopupWindowCommonFromBottom(Activity context, View.OnClickListener itemsOnClick, int cancelRes, int titleRes) {
        super();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.yl_popup_window_common_from_bottom, null);
        // A touch on the root view that no child consumes closes the popup.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                YLPopupWindowCommonFromBottom.this.dismiss();
                return true;
            }
        });
        TextView tv_other = (TextView) mMenuView.findViewById(R.id.tv_other);
        tv_other.setText(titleRes);
        TextView tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
        tv_cancel.setText(cancelRes);
        // Both items share the caller's listener, which tells them apart by view id.
        tv_other.setOnClickListener(itemsOnClick);
        // A click on either item does not dismiss the popup here. Within this class, only the
        // root's touch listener closes it.
        tv_cancel.setOnClickListener(itemsOnClick);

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
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void showPopupView(View v1) {
        // The parent view only supplies the window; the MATCH_PARENT size makes the popup cover
        // that window.
        this.showAtLocation(v1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
