/*
 * Full-screen bottom popup offering two items, take photo and pick photo, whose clicks go to the
 * listener given in the constructor. A Cancel item and the dimmed root view only dismiss it. There
 * is no show method here, so callers show the popup themselves.
 */
package com.brinelor.robot.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinelor.robot.R;

/**
 * 类描述：底部弹出的头像来源选择（拍照 / 从相册选择）
 */
public class YLPopupWindowFromBottom extends PopupWindow {

    private View mMenuView;
    /**
     * 拍照
     */
    public  TextView tvTakePhoto;
    /**
     * 从相册选择
     */
    public  TextView tvPickPhoto;

    public YLPopupWindowFromBottom(Activity context, View.OnClickListener itemsOnClick) {
        super();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.yl_popup_window_from_bottom, null);
        // Touches that no child consumes reach the root view. Returning true consumes them and
        // dismisses, so tapping outside the items closes the popup.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                YLPopupWindowFromBottom.this.dismiss();
                return true;
            }
        });
        // Both items are public fields, so a screen can change them after construction.
        tvTakePhoto = (TextView) mMenuView.findViewById(R.id.tv_take_photo);
        tvPickPhoto = (TextView) mMenuView.findViewById(R.id.tv_pick_photo);
        // The screens put their own listeners on both items before showing the popup.
        tvTakePhoto.setOnClickListener(itemsOnClick);
        tvPickPhoto.setOnClickListener(itemsOnClick);

        TextView tvCancel = (TextView) mMenuView.findViewById(R.id.tvCancel);
        // Cancel only dismisses.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YLPopupWindowFromBottom.this.dismiss();
            }
        });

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
        // A transparent background lets the back key close the popup.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
