/*
 * Lays out children from left to right and wraps to a new line when the next child would pass the
 * available width, with mSpacing between items and between lines. onMeasure and onLayout run the
 * same line-breaking walk, skip GONE children and count margins, so each child is placed where it
 * was measured. onLayout relies on the measured sizes that onMeasure sets. A child wider than a
 * line still gets a line of its own instead of being pushed further.
 */
package com.brinelor.robot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 类描述：标签布局，一行放不下时自动换行
 */
public class YLLineFeedLinearLayout extends LinearLayout {

    /**
     * Gap between neighbouring labels and between lines, in dp.
     */
    private static final float SPACING_DP = 8f;

    /**
     * Spacing in pixels, rounded to nearest. Example: 8 dp at density 1.5 gives 12.
     */
    private int mSpacing;

    public YLLineFeedLinearLayout(Context context) {
        this(context, null);
    }

    public YLLineFeedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Without a width limit everything goes on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the whole width, not against what is left on the
            // current line.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The first item on a line adds no leading gap. Example: with a limit of 300, spacing
            // 12 and items 150 and 140 wide, 150 + 12 + 140 = 302, so the second item starts a new
            // line.
            int needed = lineWidth == 0 ? childWidth : lineWidth + mSpacing + childWidth;
            if (lineWidth > 0 && needed > maxLineWidth) {
                // Start a new line with this child.
                usedWidth = Math.max(usedWidth, lineWidth);
                usedHeight += lineHeight + mSpacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth = needed;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // Closes the last line, which the loop never finishes. With no visible children, both
        // values stay 0 and only the padding is measured.
        usedWidth = Math.max(usedWidth, lineWidth);
        usedHeight += lineHeight;

        // resolveSize returns the exact size under EXACTLY, and under AT_MOST the smaller of the
        // wanted and the allowed size.
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit in the layout's own coordinates, in which the children are placed.
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The same rule as onMeasure: a label that does not fit goes to the next line, unless
            // it is the first on its line.
            if (left > getPaddingLeft() && left + childWidth > maxRight) {
                left = getPaddingLeft();
                top += lineHeight + mSpacing;
                lineHeight = 0;
            }
            int childLeft = left + lp.leftMargin;
            int childTop = top + lp.topMargin;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
            // left already includes the trailing gap, so the wrap test above equals onMeasure's
            // check of lineWidth + mSpacing + childWidth against the line width.
            left += childWidth + mSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
