package com.brinelor.robot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 类描述：放在列表里的GridView，按全部格子的高度显示，自身不滚动
 */
public class YLExpandGridView extends GridView {

    public YLExpandGridView(Context context) {
        super(context);
    }

    public YLExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YLExpandGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size makes the grid measure every row, so its height is the sum of
        // the rows. The top two bits of a spec hold the mode, hence the shift.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
