/*
 * Shows a full-screen popup for one audio item. Its title comes from the item's getN(), a play row
 * opens the music screen with the item attached, and a cancel label just closes the popup. Callers
 * build it with the item and then call showPopupView to place it at the bottom centre of a parent
 * view.
 */
package com.brinelor.robot.view;

import android.content.Context;
import android.content.Intent;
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
import com.brinelor.robot.model.YLAudioContent;
import com.brinelor.robot.ui.YLMusicActivity;

/**
 * 类描述：底部的PopuWindow
 */
public class YLPopupWindowMusicFromBottom extends PopupWindow {

    private View               mMenuView;
    private LinearLayout ll_play;
    public  RelativeLayout     rl_popupwindow;
    private Context            mContext;
    private YLAudioContent audioContent;

    /**
     * audioContent must not be null, because getN() is called on it below.
     */
    public YLPopupWindowMusicFromBottom(final Context context, View.OnClickListener itemsOnClick, YLAudioContent audioContent) {
        super();
        mContext = context;
        this.audioContent = audioContent;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.yl_dialog_music_more, null);
        // Taps that land outside the child rows reach this full-screen root and dismiss the popup.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                YLPopupWindowMusicFromBottom.this.dismiss();
                return true;
            }
        });
        rl_popupwindow = (RelativeLayout) mMenuView.findViewById(R.id.rl_popupwindow);
        ll_play = (LinearLayout) mMenuView.findViewById(R.id.ll_play);

        TextView tvCancel = (TextView) mMenuView.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YLPopupWindowMusicFromBottom.this.dismiss();
            }
        });


        ll_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item travels as an extra under the key "YLAudioContent". This compiles only
                // because its type is Parcelable or Serializable. The popup is dismissed right
                // after the launch.
                Intent music_intent = new Intent(context, YLMusicActivity.class);
                music_intent.putExtra("YLAudioContent", audioContent);

                context.startActivity(music_intent);
                YLPopupWindowMusicFromBottom.this.dismiss();
            }
        });

        TextView tv_title = (TextView) mMenuView.findViewById(R.id.tv_title);
        tv_title.setText(audioContent.getN());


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
     * With zero x and y offsets, the window sits flush at the bottom centre of the window that
     * holds parent, so any view attached to that window works as the anchor.
     */
    public void showPopupView(View parent) {
        this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
