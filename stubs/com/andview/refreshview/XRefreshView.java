/*
 * Stand-in for the pull-to-refresh library: a container around one list. Pulling the list down while
 * it is at its top fires onRefresh(true); pulling it up while it is at its end fires
 * onLoadMore(false); every pull ends with onRelease(distance). A refresh (load) is under way until
 * stopRefresh() (stopLoadMore()); no second one starts meanwhile.
 */
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class XRefreshView extends FrameLayout {

    /**
     * Callbacks of a pull; override the ones needed.
     */
    public static class SimpleXRefreshListener {
        public void onRefresh(boolean isPullDown) {
        }

        public void onLoadMore(boolean isSilence) {
        }

        public void onRelease(float direction) {
        }
    }

    private SimpleXRefreshListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean moveHeadWhenDisablePullRefresh = true;
    private boolean autoRefresh = false;

    private boolean refreshing;
    private boolean loadingMore;

    private final int touchSlop;
    /** How far a pull must go to count. */
    private final int triggerDistance;
    private float downY;
    /** 1 pulling down, -1 pulling up, 0 no pull. */
    private int pulling;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        refreshing = false;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        loadingMore = false;
    }

    /**
     * Whether the list still follows a downward pull while pull-to-refresh is off.
     */
    public void setMoveHeadWhenDisablePullRefresh(boolean move) {
        moveHeadWhenDisablePullRefresh = move;
    }

    /**
     * Whether a refresh starts by itself when the view is shown.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void stopRefresh() {
        refreshing = false;
        // The content snaps back at once, whereas the library animates its header back out of
        // sight when a refresh stops.
        resetContent();
    }

    public void stopLoadMore() {
        loadingMore = false;
        resetContent();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoRefresh && pullRefreshEnable && !refreshing) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !refreshing) {
                        refreshing = true;
                        listener.onRefresh(false);
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                startPullIfAny(ev.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = 0;
                break;
            default:
                break;
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // nothing below took the touch (e.g. an empty list): follow it here
                downY = ev.getY();
                pulling = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling == 0) {
                    startPullIfAny(dy);
                }
                View content = getContent();
                if (content != null && pulling != 0) {
                    // The list only slides by half the drag, and no header or footer is drawn. The
                    // library instead pulls out a header (or footer) view that shows the pull and
                    // refresh state.
                    content.setTranslationY(dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pulling != 0) {
                    release(dy);
                }
                pulling = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = 0;
                resetContent();
                return true;
            default:
                return true;
        }
    }

    private void startPullIfAny(float dy) {
        View content = getContent();
        if (dy > touchSlop && !refreshing && (pullRefreshEnable || moveHeadWhenDisablePullRefresh)
                && (content == null || !content.canScrollVertically(-1))) {
            pulling = 1;
        } else if (dy < -touchSlop && pullLoadEnable && !loadingMore
                && (content == null || !content.canScrollVertically(1))) {
            pulling = -1;
        }
    }

    private void release(float dy) {
        resetContent();
        if (listener == null) {
            return;
        }
        listener.onRelease(dy);
        if (pulling > 0 && dy >= triggerDistance && pullRefreshEnable && !refreshing) {
            refreshing = true;
            listener.onRefresh(true);
        } else if (pulling < 0 && -dy >= triggerDistance && pullLoadEnable && !loadingMore) {
            loadingMore = true;
            listener.onLoadMore(false);
        }
    }

    private void resetContent() {
        View content = getContent();
        if (content != null) {
            content.setTranslationY(0);
        }
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}
