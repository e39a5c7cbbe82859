/*
 * Shows the first step of a network-connection flow. It places its step layout into the base
 * screen's body, plays a spoken prompt from the app assets through the shared media player, and
 * offers a help popup. Next opens the second step with request code 1000. When that step answers
 * 1001, this screen passes 1001 and any edit_udid extra back to its own caller and closes. Back,
 * from the button or the key, finishes with the leftToRight transition.
 */
package com.brinelor.robot.ui;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.util.YLMediaPlayerUtils;

/**
 * 第一步骤
 */

public class YLConnectNetworkFirstStepActivity extends YLBaseActivity {

    TextView mTextTitle;
    private LinearLayout mBtnBack;
    private Button mBtnNext;

    /**
     * Holds the most recently shown help popup. Each tap on help builds a new one, and the dismiss
     * listeners read this field when they run.
     */
    PopupWindow mHelpPopBottom;

    /**
     * Routes taps from back, next and help by view id; any other id falls through and does
     * nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;

                case R.id.btn_next:
                    Intent next_intent = new Intent(YLConnectNetworkFirstStepActivity.this, YLConnectNetworkSecondStepActivity.class);
                    // Request code 1000 is what onActivityResult checks to recognise the second
                    // step's answer.
                    startActivityForResult(next_intent, 1000);
                    rightToLeft();
                    break;
                case R.id.tv_help:
                    showHelpPop(v);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The step layout is inflated without a parent and added to the rl_body container. That
        // container must already be on screen after super.onCreate, or addView is called on null.
        View contentView = this.getLayoutInflater().inflate(R.layout.yl_activity_connect_network_first_step, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        // This step shows nothing in the rl_right area of the shared layout.
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        initView();
    }

    private void initView() {
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextTitle.setText(R.string.connect_one);
        mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(clickListener);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(clickListener);
        // Next is enabled right away; the completion and error listeners in playAudio() set the
        // same state, so navigation does not wait for the prompt.
        mBtnNext.setEnabled(true);
        findViewById(R.id.tv_help).setOnClickListener(clickListener);
        // The prompt starts as soon as the views are wired, so it plays each time this screen is
        // created.
        playAudio();
    }


    /**
     * Resets the shared player, loads the asset through its file descriptor, prepares it
     * synchronously and starts it. It then installs listeners that set Next enabled on completion
     * or on error.
     */
    public void playAudio() {
        YLMediaPlayerUtils.getInstance().setAudioStreamType(AudioManager.STREAM_MUSIC);
        YLMediaPlayerUtils.getInstance().setLooping(false);
        try {
            // openFd only works for assets stored uncompressed. If it or any later step in this
            // block throws, the catch logs the exception and enables Next.
            AssetFileDescriptor fileDescriptor = getAssets().openFd("sound_connect_network_first_step.wav");
            YLMediaPlayerUtils.getInstance().reset();
            YLMediaPlayerUtils.getInstance().setDataSource(
                    fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            // The player keeps its own copy of the descriptor.
            fileDescriptor.close();
            // prepare() blocks until the player is ready, which is why start() can follow directly
            // after the try block.
            YLMediaPlayerUtils.getInstance().prepare();

        } catch (Exception e) {
            e.printStackTrace();
            mBtnNext.setEnabled(true);
        }
        YLMediaPlayerUtils.getInstance().start();
        YLMediaPlayerUtils.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mBtnNext.setEnabled(true);
            }
        });
        YLMediaPlayerUtils.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                mBtnNext.setEnabled(true);
                // Returning false tells MediaPlayer the error was not handled, so it goes on to
                // call the completion listener as well.
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void receivedMsg(String message) {

    }


    /**
     * Pausing only while playing leaves an idle or stopped player untouched when the screen loses
     * the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (YLMediaPlayerUtils.getInstance().isPlaying()) {
            YLMediaPlayerUtils.getInstance().pause();
        }
    }

    /**
     * Builds a full-screen, focusable popup holding the first step's help question and answer, and
     * slides it up from the bottom of the window that holds v.
     */
    private void showHelpPop(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.yl_dialog_connect_wifi_help, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        TextView tv_anwser = (TextView) view.findViewById(R.id.tv_anwser);
        TextView tv_question = (TextView) view.findViewById(R.id.tv_question);
        tv_anwser.setText(getString(R.string.dialog_connect_wifi_one_context));
        // Lets a long answer scroll inside its own TextView instead of being cut off.
        tv_anwser.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_question.setText(getString(R.string.dialog_connect_wifi_one_title));
        mHelpPopBottom = new PopupWindow(view);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mHelpPopBottom.dismiss();
            }
        });
        // A touch anywhere on the popup content dismisses it, and returning true consumes the
        // touch.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mHelpPopBottom.dismiss();
                return true;
            }
        });
        mHelpPopBottom.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mHelpPopBottom.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mHelpPopBottom.setTouchable(true);
        mHelpPopBottom.setFocusable(true);
        mHelpPopBottom.setOutsideTouchable(true);
        // A fully transparent background leaves the popup's own layout as the only visible
        // surface.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mHelpPopBottom.setBackgroundDrawable(dw);
        mHelpPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        mHelpPopBottom.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }


    /**
     * Only the second step's answer with result 1001 is forwarded; any other result code leaves
     * this screen open. Example: the second step returns 1001 with edit_udid set, so this screen
     * returns 1001 with the same edit_udid and closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == 1001) {
                Intent intent = new Intent();
                // With no data, the result still carries a new Intent, only without the extra.
                if (data != null) {
                    intent.putExtra("edit_udid", data.getStringExtra("edit_udid"));
                }
                setResult(1001, intent);
                finish();
                leftToRight();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled on key down without calling super, so finishing and the
        // transition happen here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                leftToRight();
                return false;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Covers back requests that do not pass through onKeyDown, adding the same transition after
     * the default finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }
}
