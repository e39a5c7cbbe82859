/*
 * Colours the area under a translucent status bar by placing a view of status-bar height at the
 * top of the window's decor view. Whether that works is fixed once in the constructor from the
 * window flags, so the translucent flag must already be set on the window before the manager is
 * built. The tint view starts hidden; setStatusBarTintEnabled shows or hides it, and
 * setStatusBarTintResource sets its background.
 */
package com.brinelor.robot.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏着色：状态栏透明时，在它下面铺一块指定颜色的视图
 */
public class SystemBarTintManager {
    private final View mStatusBarTintView;
    private final boolean mStatusBarAvailable;

    public SystemBarTintManager(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Only a translucent status bar lets the view below show through.
        mStatusBarAvailable = (params.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;

        mStatusBarTintView = new View(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
        lp.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(lp);
        // Hidden until setStatusBarTintEnabled(true) is called.
        mStatusBarTintView.setVisibility(View.GONE);
        if (mStatusBarAvailable) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // Without the flag the view is never attached, so later calls change a view that is
            // not on screen.
            decorView.addView(mStatusBarTintView);
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (mStatusBarAvailable) {
            mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintResource(int res) {
        // Applied even when the bar is unavailable; the view just stays off screen.
        mStatusBarTintView.setBackgroundResource(res);
    }

    private static int getStatusBarHeight(Resources res) {
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's status_bar_height dimension and uses a height of 0 when it is
        // not found.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
