/*
 * Draws an ImageView's picture clipped to the largest centred circle that fits in the view, with
 * an optional ring drawn over its edge. The constructor picks centre-crop unless the layout sets a
 * scale type, and the two setters only store a value and request a redraw.
 */
package com.brinelor.robot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 类描述：圆形头像，可带描边
 */
public class YLCircleImageView extends ImageView {

    /**
     * Namespace used to check whether the layout XML sets android:scaleType.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Path  mClipPath    = new Path();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Border width in pixels. 0 draws no border.
     */
    private int mBorderWidth = 0;
    private int mBorderColor = Color.WHITE;

    public YLCircleImageView(Context context) {
        this(context, null);
    }

    public YLCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YLCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // An avatar fills the circle unless the layout asks for another scale type.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // A view with zero width or height has no circle to clip, so the image is drawn as usual.
        if (radius <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The picture is clipped to the inscribed circle; the border is drawn over its rim.
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // Restoring before the border is drawn keeps the clip from applying to the ring.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);

        if (mBorderWidth > 0) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // A stroke is centred on its path, so drawing at the radius minus half the width keeps
            // the ring's outer edge on the circle. Example: radius 50 and width 4 draw at 48,
            // which covers 46 to 50.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
