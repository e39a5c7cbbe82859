package com.brinelor.robot.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载提示框：请求进行中显示进度和文字，完成后显示结果文字
 */
public class YLPopupWindowUtils {
    /**
     * How long a result stays up before its Runnable runs.
     */
    private static final long RESULT_TIME = 1000L;

    private static YLPopupWindowUtils instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    private Dialog mDialog;
    private ProgressBar mProgressBar;
    private TextView mTextView;

    private YLPopupWindowUtils() {
    }

    public static synchronized YLPopupWindowUtils getInstance() {
        if (instance == null) {
            instance = new YLPopupWindowUtils();
        }
        return instance;
    }

    /**
     * Shows the loading popup with the text over the activity. A popup already up over the same
     * activity only changes its text.
     */
    public void showDialog(String text, Activity activity) {
        if (mDialog != null && mActivity != activity) {
            dismissDialog();
            mDialog = null;
        }
        if (mDialog == null) {
            mActivity = activity;
            createDialog(activity);
        }
        mProgressBar.setVisibility(ProgressBar.VISIBLE);
        mTextView.setText(text);
        if (!mDialog.isShowing() && isAlive(mActivity)) {
            mDialog.show();
        }
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            // A destroyed activity has already taken its windows away.
            if (!mActivity.isDestroyed()) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * Shows the result text in place of the progress, then runs the Runnable on the main thread a
     * moment later. The Runnable is expected to close the popup.
     */
    public void showResult(String text, final Runnable runnable) {
        if (mDialog != null && isAlive(mActivity)) {
            mProgressBar.setVisibility(ProgressBar.GONE);
            mTextView.setText(text);
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (runnable != null) {
                    runnable.run();
                }
            }
        }, RESULT_TIME);
    }

    private void createDialog(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        content.setMinimumWidth((int) (120 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        content.setBackground(background);

        mProgressBar = new ProgressBar(activity);
        content.addView(mProgressBar);

        mTextView = new TextView(activity);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(15);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setPadding(0, padding / 2, 0, 0);
        content.addView(mTextView);

        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(content);
        // Modal: the popup goes away only when the caller closes it.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
