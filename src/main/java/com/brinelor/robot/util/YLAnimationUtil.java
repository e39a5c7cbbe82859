/*
 * Builds 500 ms slide animations measured in multiples of the view's own height:
 * moveToViewLocation slides a view up from one height below into its resting place, and
 * moveToViewBottom slides it down by one height out of place.
 */
package com.brinelor.robot.util;

import android.view.animation.TranslateAnimation;

public class YLAnimationUtil {
    private static final String TAG = YLAnimationUtil.class.getSimpleName();

    public static TranslateAnimation moveToViewLocation() {
        // Y runs from 1.0 (one full view height below) to 0.0 (the resting spot); X stays at 0.
        TranslateAnimation mShowAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        return mShowAction;
    }

    public static TranslateAnimation moveToViewBottom() {
        // Y runs from 0.0 to 1.0; with no fill-after set, the view jumps back to its spot when the
        // animation ends unless it is hidden by then.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

}
