package com.brinelor.robot.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏：浅色模式（深色文字）
 */
public class YLStatusBarUtil {

    /**
     * Asks for dark status-bar text on a light background.
     *
     * @return 0 when the system cannot draw dark status-bar text (the caller then uses a black
     * background), otherwise a non-zero value
     */
    public static int StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return 1;
        }
        return 0;
    }
}
