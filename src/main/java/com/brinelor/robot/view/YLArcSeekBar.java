/*
 * Draws a seek bar as a 60-degree arc at the top of a circle as wide as the view, with a filled
 * thumb at the current progress, and turns drags on the arc into progress from 0 to 100. radius,
 * centerX and centerY work out the circle from the width and padding on every call, so drawing and
 * hit testing use the same geometry. A drag must start within the touch tolerance of the arc;
 * mTracking then carries the gesture through MOVE events until UP or CANCEL. Each progress change,
 * whether from code or from touch, passes through updateProgress, which clamps the value, notifies
 * the listener and redraws.
 */
package com.brinelor.robot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 类描述：弧形进度条。弧是一个大圆顶部的一段，圆的直径等于控件宽度；拖动弧上的圆点改变进度
 */
public class YLArcSeekBar extends View {

    /**
     * onStartTrackingTouch and onStopTrackingTouch bracket one drag. Between them,
     * onProgressChanged arrives with fromUser true; from setProgress it arrives with false.
     */
    public interface OnSeekArcChangeListener {

        void onProgressChanged(YLArcSeekBar arcSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(YLArcSeekBar arcSeekBar);

        void onStopTrackingTouch(YLArcSeekBar arcSeekBar);
    }

    private static final int MAX = 100;
    /**
     * The arc runs clockwise from START_ANGLE over SWEEP_ANGLE degrees; 270 is the top of the
     * circle. The screen sees the middle half of a view twice its width, which is 60 degrees of
     * the circle, centred on the top.
     */
    private static final float START_ANGLE = 240f;
    private static final float SWEEP_ANGLE = 60f;
    private static final float ARC_WIDTH_DP = 3f;
    private static final float THUMB_RADIUS_DP = 8f;
    /**
     * How far from the arc, in dp, a touch still grabs it.
     */
    private static final float TOUCH_TOLERANCE_DP = 30f;

    private static final int TRACK_COLOR = 0xFFDDDDDD;
    private static final int PROGRESS_COLOR = 0xFFFFB400;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    /**
     * Stays within 0 to 100, because updateProgress clamps every value before storing it.
     */
    private int mProgress = 0;
    private float mThumbRadius;
    private float mTouchTolerance;
    /**
     * True only between an ACTION_DOWN that landed on the arc and the next UP or CANCEL.
     */
    private boolean mTracking = false;
    private OnSeekArcChangeListener mOnSeekArcChangeListener;

    public YLArcSeekBar(Context context) {
        this(context, null);
    }

    public YLArcSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YLArcSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are converted from dp once, here. Example: at density 2 the thumb radius is 16 px
        // and the touch tolerance 60 px.
        float density = context.getResources().getDisplayMetrics().density;
        mThumbRadius = THUMB_RADIUS_DP * density;
        mTouchTolerance = TOUCH_TOLERANCE_DP * density;

        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(ARC_WIDTH_DP * density);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mTrackPaint.setColor(TRACK_COLOR);

        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(ARC_WIDTH_DP * density);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(PROGRESS_COLOR);

        mThumbPaint.setStyle(Paint.Style.FILL);
        mThumbPaint.setColor(PROGRESS_COLOR);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        mOnSeekArcChangeListener = listener;
    }

    /**
     * Progress runs from 0 to 100; other values are clamped.
     */
    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    /**
     * Notifies even when the value is unchanged, so every MOVE of a drag is reported. Example:
     * setProgress(150) stores and reports 100.
     */
    private void updateProgress(int progress, boolean fromUser) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > MAX) {
            progress = MAX;
        }
        mProgress = progress;
        if (mOnSeekArcChangeListener != null) {
            mOnSeekArcChangeListener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    private float centerX() {
        return getWidth() / 2f;
    }

    private float radius() {
        // Subtracts the left padding and the thumb radius, so the thumb at either end of the arc
        // stays inside the view. Example: a width of 400 px with no padding and a 16 px thumb
        // gives a radius of 184.
        return getWidth() / 2f - getPaddingLeft() - mThumbRadius;
    }

    private float centerY() {
        // The top of the circle sits just below the top padding, leaving room for the thumb.
        return getPaddingTop() + mThumbRadius + radius();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius();
        // A view too narrow for the thumb gives a non-positive radius, and then nothing is drawn.
        if (r <= 0) {
            return;
        }
        float cx = centerX();
        float cy = centerY();
        mArcRect.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mTrackPaint);
        // Example: progress 50 gives a 30-degree sweep, which ends at 270, the top of the circle.
        float progressSweep = SWEEP_ANGLE * mProgress / MAX;
        canvas.drawArc(mArcRect, START_ANGLE, progressSweep, false, mProgressPaint);

        // cos and sin place the thumb at the end of the filled sweep. On screen, y grows downward,
        // so this counts clockwise from the right, as drawArc does.
        double thumbAngle = Math.toRadians(START_ANGLE + progressSweep);
        float thumbX = (float) (cx + r * Math.cos(thumbAngle));
        float thumbY = (float) (cy + r * Math.sin(thumbAngle));
        canvas.drawCircle(thumbX, thumbY, mThumbRadius, mThumbPaint);
    }

    /**
     * Angle of the point seen from the circle's centre, 0 to 360, clockwise from the right as
     * drawArc counts.
     */
    private float angleOf(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - centerY(), x - centerX()));
        // atan2 returns -180 to 180, so a point above the centre comes out negative; for example,
        // -90 becomes 270.
        if (angle < 0) {
            angle += 360;
        }
        return (float) angle;
    }

    private boolean isOnArc(float x, float y) {
        float r = radius();
        if (r <= 0) {
            return false;
        }
        // Accepts a ring of mTouchTolerance on either side of the circle, limited to the 240 to
        // 300 degree span. Example: with radius 184 and tolerance 60, distances from 124 to 244
        // pass.
        double distance = Math.hypot(x - centerX(), y - centerY());
        if (Math.abs(distance - r) > mTouchTolerance) {
            return false;
        }
        float angle = angleOf(x, y);
        return angle >= START_ANGLE && angle <= START_ANGLE + SWEEP_ANGLE;
    }

    private int progressAt(float x, float y) {
        float angle = angleOf(x, y);
        // Points left of the arc's start (the lower left of the circle) count as 0.
        if (angle < START_ANGLE) {
            // Angles below 90 lie in the lower right, past the arc's end, and map to 100; angles
            // from 90 up to 240 map to 0. Angles from 300 to 360 give offsets over 60 and values
            // above 100, which updateProgress clamps.
            return angle < 90 ? MAX : 0;
        }
        float offset = angle - START_ANGLE;
        // Example: an angle of 255 gives an offset of 15, and 15 / 60 * 100 = 25.
        return Math.round(offset / SWEEP_ANGLE * MAX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on DOWN leaves the rest of that gesture to other views, so this
                // view receives no more events from it.
                if (!isOnArc(x, y)) {
                    return false;
                }
                mTracking = true;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture while the finger moves
                    // along the arc.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mOnSeekArcChangeListener != null) {
                    mOnSeekArcChangeListener.onStartTrackingTouch(this);
                }
                updateProgress(progressAt(x, y), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    updateProgress(progressAt(x, y), true);
                }
                return mTracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    mTracking = false;
                    if (mOnSeekArcChangeListener != null) {
                        mOnSeekArcChangeListener.onStopTrackingTouch(this);
                    }
                    return true;
                }
                return false;
        }
        // Other actions, such as a second pointer, fall through to View's default handling.
        return super.onTouchEvent(event);
    }
}
