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
 * 类描述：居中的确认对话框。确定按钮 id 为 btn_set，取消按钮 id 为 text_back，两者都交给调用者的监听
 */
public class YLPopupWindowCommon extends PopupWindow {

    private View mMenuView;

    public YLPopupWindowCommon(Activity context, View.OnClickListener itemsOnClick, int okRes, int cancelRes, int titleRes) {
        super();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.yl_popup_window_common, null);
        // A touch on the dimmed area that no child consumes closes the dialog.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                YLPopupWindowCommon.this.dismiss();
                return true;
            }
        });
        TextView tv_title = (TextView) mMenuView.findViewById(R.id.tv_title);
        tv_title.setText(titleRes);
        TextView btn_set = (TextView) mMenuView.findViewById(R.id.btn_set);
        btn_set.setText(okRes);
        TextView text_back = (TextView) mMenuView.findViewById(R.id.text_back);
        text_back.setText(cancelRes);
        // Both buttons share the caller's listener, which tells them apart by view id.
        btn_set.setOnClickListener(itemsOnClick);
        text_back.setOnClickListener(itemsOnClick);

        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // A transparent background lets the back key close the dialog.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void showPopupView(View v1) {
        this.showAtLocation(v1, Gravity.CENTER, 0, 0);
    }
}
