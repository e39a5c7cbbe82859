/*
 * Draws an ImageView's picture clipped to a rounded rectangle whose 6 dp corner radius is turned
 * into pixels once, in the constructor that the other two constructors chain to. That constructor
 * also sets center crop unless the layout gives its own scale type. Each draw rebuilds the clip
 * from the current size.
 */
package com.brinelor.robot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 类描述：圆角封面图
 */
public class YLRoundCornerImageView extends ImageView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Corner radius in dp.
     */
    private static final float CORNER_RADIUS_DP = 6f;

    private final Path  mClipPath = new Path();
    private final RectF mRect     = new RectF();
    private float mRadius;

    public YLRoundCornerImageView(Context context) {
        this(context, null);
    }

    public YLRoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YLRoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts dp to pixels; at density 3.0 the radius is 6 × 3 = 18 px.
        mRadius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
        // A cover fills its frame unless the layout asks for another scale type.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A view with no size yet has nothing to clip, so it draws unclipped.
        if (getWidth() <= 0 || getHeight() <= 0) {
            super.onDraw(canvas);
            return;
        }
        mClipPath.reset();
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // Saving and restoring limits the clip to the image's own drawing.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
