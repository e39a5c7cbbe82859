package com.brinelor.robot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 类描述：带状态按钮的列表（系统消息）
 */
public class YLMultiStatusListview extends ListView {

    /**
     * Whether a row's status button is showing. Nothing in the app shows one yet, so it stays
     * false and item clicks are handled as plain clicks.
     */
    private boolean mStatusBtnShow = false;

    public YLMultiStatusListview(Context context) {
        super(context);
    }

    public YLMultiStatusListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YLMultiStatusListview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isStatusBtnShow() {
        return mStatusBtnShow;
    }
}
