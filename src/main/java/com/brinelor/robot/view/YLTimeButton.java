package com.brinelor.robot.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 类描述：获取验证码按钮，发送后倒计时，倒计时结束前不能再点
 */
public class YLTimeButton extends Button {

    /**
     * Seconds before a new code may be requested.
     */
    private static final int COUNTDOWN_SECONDS = 60;

    private Handler mHandler;
    private int mSecondsLeft;
    private boolean mCounting = false;
    /**
     * Enabled state the screen asked for while the countdown ran; it is applied at the end.
     */
    private boolean mEnabledAfterCountdown = true;
    private CharSequence mOriginalText;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mSecondsLeft--;
            if (mSecondsLeft <= 0) {
                finishCountdown();
            } else {
                showSecondsLeft();
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public YLTimeButton(Context context) {
        super(context);
        mHandler = new Handler(Looper.getMainLooper());
    }

    public YLTimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler(Looper.getMainLooper());
    }

    public YLTimeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Disables the button and counts down from 60 seconds on its label. At the end the label
     * comes back and the button is enabled again.
     */
    public void startCountdown() {
        if (!mCounting) {
            mOriginalText = getText();
        }
        mHandler.removeCallbacks(mTick);
        mCounting = true;
        mEnabledAfterCountdown = true;
        mSecondsLeft = COUNTDOWN_SECONDS;
        super.setEnabled(false);
        showSecondsLeft();
        mHandler.postDelayed(mTick, 1000);
    }

    /**
     * Stops the countdown; called from the screen's onDestroy.
     */
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mTick);
        }
        if (mCounting) {
            finishCountdown();
        }
    }

    /**
     * While counting down the button stays disabled; the last state asked for is applied when the
     * countdown ends. The input watchers of the screens keep calling this as the user types.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (mCounting) {
            mEnabledAfterCountdown = enabled;
            return;
        }
        super.setEnabled(enabled);
    }

    private void showSecondsLeft() {
        setText(mSecondsLeft + "秒后重发");
    }

    private void finishCountdown() {
        mHandler.removeCallbacks(mTick);
        mCounting = false;
        setText(mOriginalText);
        super.setEnabled(mEnabledAfterCountdown);
    }
}
