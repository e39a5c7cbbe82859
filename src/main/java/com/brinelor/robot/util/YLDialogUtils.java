/*
 * Shows a full-screen loading popup with a spinning image and a message, keeping one shared static
 * PopupWindow. A new showDialog call dismisses and replaces any popup already showing, and
 * dismissDialog closes it and drops the reference, so at most one popup is ever held.
 */
package com.brinelor.robot.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinelor.robot.R;

public class YLDialogUtils {
    /**
     * The one popup shared by both methods; null when none is held.
     */
    private static PopupWindow dialog;
    public static void showDialog(Context context , String info){
        try {
            // The old popup is closed and released first, so a second showDialog call replaces the
            // first popup instead of stacking on top of it.
            if(dialog != null){
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                dialog = null;
            }
            View view = LayoutInflater.from(context).inflate(R.layout.yl_dialog_loading, null);
            dialog = new PopupWindow(view);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_loading);
            ImageView img_loading = (ImageView) view.findViewById(R.id.img_loading);
            TextView text_loading = (TextView) view.findViewById(R.id.text_loading);
            TextView textResult = (TextView) view.findViewById(R.id.text_result);
            Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.yl_rotate_360_anim);
            img_loading.startAnimation(rotateAnimation);

            text_loading.setText(info);
            // Returning true consumes every touch on the content; together with the full-screen
            // size and outside touches turned off, this stops input from reaching the screen
            // underneath while loading.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            dialog.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            dialog.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            dialog.setTouchable(true);
            dialog.setFocusable(true);
            dialog.setOutsideTouchable(false);
            // A fully transparent background, so only the inflated layout is visible.
            ColorDrawable dw = new ColorDrawable(0x00000000);
            dialog.setBackgroundDrawable(dw);
            // The context must be an Activity; any other context makes the cast throw, the
            // exception is swallowed, and no popup appears.
            dialog.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }catch (Exception e){

        }

    }


    /**
     * Safe to call when no popup exists; it clears the shared reference so the next showDialog
     * starts fresh.
     */
    public static void dismissDialog(){
                try {
                    if(dialog != null){
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }
                        dialog = null;
                    }
                }catch (Exception e){

                }

    }
}
