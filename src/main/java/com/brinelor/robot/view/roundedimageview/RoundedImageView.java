/*
 * Adds nothing to YLRoundCornerImageView: each of the three constructors only passes its arguments
 * up, so the 6 dp clip and the center-crop default apply unchanged.
 */
package com.brinelor.robot.view.roundedimageview;

import android.content.Context;
import android.util.AttributeSet;

import com.brinelor.robot.view.YLRoundCornerImageView;

/**
 * 类描述：专辑格子里的圆角图片，画法同 YLRoundCornerImageView
 */
public class RoundedImageView extends YLRoundCornerImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
