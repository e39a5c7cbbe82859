/*
 * Shows a full-screen, transparent popup with two entries: one opens the group-creation screen and
 * one opens the QR scanner. Each entry starts its activity with a left-push transition and then
 * closes the popup. The context must be an Activity, because both handlers cast it to call
 * overridePendingTransition.
 */
package com.brinelor.robot.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brinelor.robot.R;
import com.brinelor.robot.ui.YLScanQRCodeActivity;
import com.brinelor.robot.ui.chat.YLGroupCreateActivity;

public class YLPopupWindowGroupManage extends PopupWindow {

    private Context mContext;

    public YLPopupWindowGroupManage(Context context, View.OnClickListener itemsOnClick) {
        super();

        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mMenuView = inflater.inflate(R.layout.yl_dialog_group_manage, null);
        // Since the window is MATCH_PARENT in both directions, this root catches taps outside the
        // entries and dismisses the popup.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                YLPopupWindowGroupManage.this.dismiss();
                return true;
            }
        });
        RelativeLayout rl_create = (RelativeLayout) mMenuView.findViewById(R.id.rl_create);
        RelativeLayout rl_scan   = (RelativeLayout) mMenuView.findViewById(R.id.rl_scan);
        View view_nothing   = mMenuView.findViewById(R.id.view_nothing);
        // 占位视图只在较低版本系统上显示
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            view_nothing.setVisibility(View.GONE);
        } else {
            view_nothing.setVisibility(View.VISIBLE);
        }
        // overridePendingTransition has to come after startActivity to apply to that launch. A
        // context that is not an Activity would throw ClassCastException at the cast.
        rl_create.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent setupIntent = new Intent(mContext, YLGroupCreateActivity.class);
                mContext.startActivity(setupIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
                YLPopupWindowGroupManage.this.dismiss();
            }
        });
        rl_scan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent setupIntent = new Intent(mContext, YLScanQRCodeActivity.class);
                mContext.startActivity(setupIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.yl_push_left_in, R.anim.yl_push_left_out);
                YLPopupWindowGroupManage.this.dismiss();
            }
        });
        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // With alpha zero the window adds no color of its own, so only what the inflated layout
        // draws is visible.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
