package com.brinelor.robot.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 类描述：自动轮播的Banner ViewPager
 */
public class YLReViewPager extends ViewPager {

    /**
     * Dragging past the first or last page does nothing special.
     */
    private static final int SLIDE_BORDER_MODE_NONE = 0;
    /**
     * A swipe right on the first page goes to the last one, a swipe left on the last page goes
     * to the first one.
     */
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;

    private static final int DEFAULT_INTERVAL = 3000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mInterval = DEFAULT_INTERVAL;
    private boolean mCycle = true;
    private boolean mStopScrollWhenTouch = true;
    private int mSlideBorderMode = SLIDE_BORDER_MODE_NONE;

    /**
     * True while the banner turns pages by itself.
     */
    private boolean mAutoScroll = false;
    /**
     * True while a touch has paused the auto scroll; it resumes when the finger lifts.
     */
    private boolean mStopByTouch = false;
    private float mDownX;
    private int mDownItem;
    private int mTouchSlop;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!mAutoScroll) {
                return;
            }
            scrollOnce();
            mHandler.postDelayed(this, mInterval);
        }
    };

    public YLReViewPager(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public YLReViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Starts turning pages, the first turn after delayTimeInMills. Calling it before the adapter
     * is set is fine: turns are skipped until there are at least two pages.
     */
    public void startAutoScroll(int delayTimeInMills) {
        mAutoScroll = true;
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, delayTimeInMills);
    }

    private void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mScrollTask);
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        mStopScrollWhenTouch = stopScrollWhenTouch;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        mSlideBorderMode = slideBorderMode;
    }

    /**
     * With cycle on, the page after the last one is the first one.
     */
    public void setCycle(boolean cycle) {
        mCycle = cycle;
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= count) {
            if (mCycle) {
                setCurrentItem(0, false);
            }
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mStopScrollWhenTouch) {
            if (action == MotionEvent.ACTION_DOWN && mAutoScroll) {
                mStopByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    && mStopByTouch) {
                mStopByTouch = false;
                startAutoScroll((int) mInterval);
            }
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownItem = getCurrentItem();
        }

        boolean handled = super.dispatchTouchEvent(ev);

        // Runs after the pager has settled the swipe itself, so its own snap back does not undo
        // the move.
        if (mSlideBorderMode == SLIDE_BORDER_MODE_CYCLE && action == MotionEvent.ACTION_UP) {
            // A swipe outward on a border page moves nothing, so on lifting the finger the pager
            // goes round to the other end.
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            int current = getCurrentItem();
            float dx = ev.getX() - mDownX;
            if (count > 1 && current == mDownItem && Math.abs(dx) > mTouchSlop) {
                if (current == 0 && dx > 0) {
                    setCurrentItem(count - 1, true);
                } else if (current == count - 1 && dx < 0) {
                    setCurrentItem(0, true);
                }
            }
        }
        return handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending turn is dropped so the handler does not keep the pager alive; it is resumed
        // when the pager comes back.
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            mHandler.removeCallbacks(mScrollTask);
            mHandler.postDelayed(mScrollTask, mInterval);
        }
    }
}
