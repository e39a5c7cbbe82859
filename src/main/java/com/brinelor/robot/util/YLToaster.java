/*
 * Keeps at most one short toast alive through a shared static field, and each call cancels the
 * previous toast before showing the new one.
 */
package com.brinelor.robot.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示：同一时间只显示一个，新的提示替换旧的
 */
public class YLToaster {
    private static Toast sToast;

    public static void showShortToast(Context context, String text) {
        cancelToast();
        // Built from the application context rather than the caller's, since the toast lives in a
        // static field.
        sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        sToast.show();
    }

    public static void showShortToast(Context context, int resId) {
        showShortToast(context, context.getString(resId));
    }

    public static void cancelToast() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }
}
