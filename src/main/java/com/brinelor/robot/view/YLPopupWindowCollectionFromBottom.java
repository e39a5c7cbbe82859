/*
 * Full-screen bottom sheet for one favorite entry, titled with the entry's name. Clicks on the
 * ll_collect row go to the caller's listener. Cancel, or any touch that reaches the root view,
 * only dismisses the sheet. The constructor builds and configures the whole sheet, and
 * showPopupView then shows it in the parent's window.
 */
package com.brinelor.robot.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLFavoriteContent;

/**
 * 类描述：收藏列表的底部更多菜单（取消收藏）
 */
public class YLPopupWindowCollectionFromBottom extends PopupWindow {

    private View               mMenuView;
    private LinearLayout ll_collect;
    public  RelativeLayout     rl_popupwindow;
    private Context            mContext;
    /**
     * Kept as passed in; in the code shown, only the constructor reads it, to fill in the title.
     */
    private YLFavoriteContent favoriteContent;

    /**
     * favoriteContent must not be null, because getName() is called on it below. itemsOnClick
     * receives the click on ll_collect.
     */
    public YLPopupWindowCollectionFromBottom(final Context context, View.OnClickListener itemsOnClick, YLFavoriteContent favoriteContent) {
        super();
        mContext = context;
        this.favoriteContent = favoriteContent;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.yl_dialog_collection_more, null);
        // Touches that no child consumes fall through to the root view. Returning true consumes
        // them and dismisses, so a tap on any empty part of the full-screen sheet closes it.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                YLPopupWindowCollectionFromBottom.this.dismiss();
                return true;
            }
        });
        rl_popupwindow = (RelativeLayout) mMenuView.findViewById(R.id.rl_popupwindow);
        ll_collect = (LinearLayout) mMenuView.findViewById(R.id.ll_collect);
        // The caller's listener sends the delete request and closes the popup when it ends.
        ll_collect.setOnClickListener(itemsOnClick);

        TextView tvCancel = (TextView) mMenuView.findViewById(R.id.tvCancel);
        // Cancel only dismisses.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YLPopupWindowCollectionFromBottom.this.dismiss();
            }
        });

        TextView tv_title = (TextView) mMenuView.findViewById(R.id.tv_title);
        // A null name leaves the title blank, since TextView shows null text as empty.
        tv_title.setText(favoriteContent.getName());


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

    /**
     * Shows with gravity BOTTOM | CENTER_HORIZONTAL and zero offsets. Because width and height are
     * both MATCH_PARENT, the sheet covers the parent's whole window. It opens and closes with the
     * anim_menu_bottombar animation.
     */
    public void showPopupView(View parent) {
        this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
