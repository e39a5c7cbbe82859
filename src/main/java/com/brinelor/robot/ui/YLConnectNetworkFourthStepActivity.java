/*
 * Runs the sound-wave step of network setup. It plays a spoken prompt, then on a tap encodes the
 * ssidAndPassword text from the launching screen into PCM audio with WordsHandle and plays it
 * through MyAudioPlayer at raised music volume. When the player reports completion through
 * PlayComplete, the screen swaps to success and fail buttons. Success opens YLAddDeviceActivity
 * only while a stored token timestamp is still in the future, and otherwise returns 1001; fail
 * returns 1002. On destroy, the saved volume is restored and the audio objects are released.
 */
package com.brinelor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.util.YLMediaPlayerUtils;
import com.example.pcmcodedemo.AudioParam;
import com.example.pcmcodedemo.MyAudioPlayer;
import com.example.pcmcodedemo.MyRecorder;
import com.example.pcmcodedemo.PlayComplete;
import com.example.pcmcodedemo.WordsHandle;
import com.unisound.unikar.karlibrary.util.AudioParamUtils;

/**
 * 第四步骤 声波联网
 */
public class YLConnectNetworkFourthStepActivity extends YLBaseActivity implements PlayComplete {

    private MyAudioPlayer mAudioPlayer;
    private MyRecorder mRecorder;

    private RelativeLayout mRlSendWaves;
    private ImageView mIvSendWave;
    private TextView mTvSendWave, mTvTip1, mTvTip2;
    private ImageView mImgWaves, mImgWaterWaves;
    private RelativeLayout mRlComplete;
    private Button mBtnSuccess, mBtnFail;

    /** The volume before sending; -1 until the volume is raised. */
    private int mDefaultVolume = -1;
    private AudioParam mAudioParam;
    /**
     * Replaced in onCreate by the launching intent's extra; send() encodes whatever it holds.
     */
    private String ssidAndPassword = "";

    private AnimationDrawable mWaveAnimationDrawable;
    private AnimationDrawable mWaveWaterAnimationDrawable;

    TextView mTextTitle;
    private LinearLayout mBtnBack;

    private WordsHandle wHandle;


    /**
     * Handles send, success, fail and back taps by view id; any other id does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // 发送声波
                case R.id.rl_send_waves:
                    // The spoken prompt is paused so it does not overlap the encoded sound.
                    if (YLMediaPlayerUtils.getInstance().isPlaying()) {
                        YLMediaPlayerUtils.getInstance().pause();
                    }
                    // Disabling the send area blocks a second tap while the wave plays;
                    // onPlayComplete later hides the area.
                    mRlSendWaves.setEnabled(false);
                    mTvSendWave.setVisibility(View.GONE);
                    mImgWaves.setVisibility(View.VISIBLE);
                    mImgWaterWaves.setVisibility(View.VISIBLE);
                    mTvTip1.setText(getString(R.string.connect_network_fourth_step_tip3));
                    // The volume is raised before send() starts playback, so the encoded sound
                    // plays at the raised level.
                    setVolumeState();
                    send();
                    showSendingWave();
                    break;

                // 连接成功
                case R.id.btn_success:
                    // Mode 0 is Context.MODE_PRIVATE.
                    SharedPreferences flushtoken_shared_prefs = getSharedPreferences("karrobot_shared", 0);
                    long token_timestamp = flushtoken_shared_prefs.getLong("flushToken_timestamp", 0);
                    // A missing timestamp reads as 0, which any current time exceeds, so that case
                    // returns 1001. Example: with 1,000,000 ms stored and the time at 999,000 ms,
                    // YLAddDeviceActivity opens; at 1,001,000 ms, the result is 1001 and the
                    // screen finishes.
                    if (System.currentTimeMillis() <= token_timestamp) {
                        Intent intent = new Intent(YLConnectNetworkFourthStepActivity.this, YLAddDeviceActivity.class);
                        startActivityForResult(intent, 1000);
                        rightToLeft();
                    } else {
                        setResult(1001, new Intent());
                        finish();
                        leftToRight();
                    }
                    break;

                // 连接机器人失败
                case R.id.btn_fail:
                    // The fail button returns 1002, which differs from the 1001 that success
                    // returns when it skips the add-device screen.
                    setResult(1002, new Intent());
                    finish();
                    leftToRight();
                    break;

                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = this.getLayoutInflater().inflate(R.layout.yl_activity_connect_network_fourth_step, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        // The text to encode comes from the launching intent and replaces the empty initializer.
        ssidAndPassword = getIntent().getStringExtra("ssidAndPassword");
        initView();
    }

    private void initView() {
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextTitle.setText(R.string.connect_four);
        mTvTip1 = (TextView) findViewById(R.id.tv_tip1);
        mTvTip1.setText(getString(R.string.connect_network_fourth_step_tip1));
        mTvTip2 = (TextView) findViewById(R.id.tv_tip2);
        mTvTip2.setText(getString(R.string.connect_network_fourth_step_tip5));
        mTvTip2.setVisibility(View.GONE);
        mRlSendWaves = (RelativeLayout) findViewById(R.id.rl_send_waves);
        // Send starts enabled, and playAudio's listeners only set it enabled again, so sending
        // does not wait for the prompt to finish.
        mRlSendWaves.setEnabled(true);
        mRlSendWaves.setOnClickListener(clickListener);
        mTvSendWave = (TextView) findViewById(R.id.tv_send_wave);
        mIvSendWave = (ImageView) findViewById(R.id.iv_send_wave);
        mIvSendWave.setEnabled(true);
        mImgWaves = (ImageView) findViewById(R.id.img_waves);
        mImgWaves.setVisibility(View.INVISIBLE);
        mImgWaterWaves = (ImageView) findViewById(R.id.img_water_waves);
        mImgWaterWaves.setVisibility(View.INVISIBLE);
        mRlComplete = (RelativeLayout) findViewById(R.id.rl_complete);
        mRlComplete.setVisibility(View.GONE);
        mBtnSuccess = (Button) findViewById(R.id.btn_success);
        mBtnSuccess.setOnClickListener(clickListener);
        mBtnFail = (Button) findViewById(R.id.btn_fail);
        mBtnFail.setOnClickListener(clickListener);
        mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(clickListener);
        // playAudio runs before initAudio, but both run on the UI thread inside initView. A tap
        // can only reach send() after wHandle and the players exist.
        playAudio();
        initAudio();


    }

    public void playAudio() {
        YLMediaPlayerUtils.getInstance().setAudioStreamType(AudioManager.STREAM_MUSIC);
        YLMediaPlayerUtils.getInstance().setLooping(false);
        try {
            // openFd only works for uncompressed assets. A failure here, or in any later step of
            // the block, is logged and the send controls are enabled.
            AssetFileDescriptor fileDescriptor = getAssets().openFd("sound_connect_network_fourth_step.wav");
            YLMediaPlayerUtils.getInstance().reset();
            YLMediaPlayerUtils.getInstance().setDataSource(
                    fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            // The player keeps its own copy of the descriptor.
            fileDescriptor.close();
            YLMediaPlayerUtils.getInstance().prepare();

        } catch (Exception e) {
            e.printStackTrace();
            mRlSendWaves.setEnabled(true);
            mIvSendWave.setEnabled(true);
        }
        YLMediaPlayerUtils.getInstance().start();
        YLMediaPlayerUtils.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mRlSendWaves.setEnabled(true);
                mIvSendWave.setEnabled(true);
            }
        });
        YLMediaPlayerUtils.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                mRlSendWaves.setEnabled(true);
                mIvSendWave.setEnabled(true);
                // Returning false leaves the error unhandled, so MediaPlayer also calls the
                // completion listener.
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared player lets go of this screen's listeners.
        YLMediaPlayerUtils.getInstance().setOnCompletionListener(null);
        YLMediaPlayerUtils.getInstance().setOnErrorListener(null);
        // releaseAll restores the volume and then releases the recorder and player. Any exception
        // is swallowed so destruction still completes.
        try {
            releaseAll();
        } catch (Exception ignore) {

        }
    }

    @Override
    protected void receivedMsg(String message) {

    }


    @Override
    protected void onPause() {
        super.onPause();
        if (YLMediaPlayerUtils.getInstance().isPlaying()) {
            YLMediaPlayerUtils.getInstance().pause();
        }
    }

    /**
     * Both 1001 and 1002 from the add-device screen are reported upward as 1001, with edit_udid
     * copied when data exists. Any other code leaves this screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == 1001 || resultCode == 1002) {
                Intent intent = new Intent();
                if (data != null) {
                    intent.putExtra("edit_udid", data.getStringExtra("edit_udid"));
                }
                setResult(1001, intent);
                finish();
                leftToRight();
            }
        }
    }

    /**
     * The back key is handled on key down without calling super, so finishing and the transition
     * happen here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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

    /**
     * Encodes the text with the configured type and frequency. Only a return of 0 hands the PCM
     * bytes to the player, which is prepared and then played. Any other return leaves nothing
     * playing from this call.
     */
    private void send() {
        if (wHandle.encodeWords(ssidAndPassword, this.mAudioParam.getType(), this.mAudioParam.getmFrequency()) == 0) {

            byte[] data = wHandle.getPCMData();
            mAudioPlayer.setDataSource(data);
            //准备
            mAudioPlayer.prepare();
            //开始播放
            mAudioPlayer.play();
        }
    }


    // *** 声波联网 **
    private Handler mHandler = new Handler() {
        // Dispatches state messages from the player and recorder; msg.obj must be an Integer, or
        // the cast throws. As a field, this Handler is bound to the looper of the thread that
        // constructs the activity.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Player Message  播放消息
                case MyAudioPlayer.MSG_PLAY_STATE:
                    HandlePlayState((Integer) msg.obj);
                    break;
                // Recorder Message  录音消息
                case MyRecorder.MSG_RECORD_STATE:
                    HandleRecordState((Integer) msg.obj);
                    break;
            }
        }

    };

    /**
     * Builds the encoder, plus the player and recorder that report to mHandler, and applies the
     * play and record parameters. mAudioParam is kept because send() reads its type and frequency.
     */
    private void initAudio() {
        wHandle = new WordsHandle(YLConnectNetworkFourthStepActivity.this);
        mAudioPlayer = new MyAudioPlayer(mHandler);
        mRecorder = new MyRecorder(mHandler, this);

        mAudioParam = AudioParamUtils.getAudioParam();
        mAudioPlayer.setAudioParam(mAudioParam);
        mAudioPlayer.setPlayCompleteListener(this);
        AudioParam recordAudioParam = AudioParamUtils.getRecordParam();
        mRecorder.setRecorderParam(recordAudioParam);
    }

    public void HandleRecordState(int msginfo) {
        switch (msginfo) {
            default:
                break;
        }

    }

    public void HandlePlayState(int msginfo) {
        switch (msginfo) {
            default:
                break;
        }
    }

    /**
     * The volume is restored first, then each audio object is released only if initAudio created
     * it.
     */
    private void releaseAll() {
        resetVolume();
        if (mRecorder != null) {
            mRecorder.release();
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
        }
    }

    // 设置手机声音
    private void setVolumeState() {
        // Saves the current music volume in mDefaultVolume, then sets the stream two steps below
        // its maximum, passing no flags. Example: with a maximum of 15 the volume becomes 13, and
        // resetVolume later restores the saved value.
        AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        this.mDefaultVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int stream_max_volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, stream_max_volume - 2, 0);
    }

    // 重置手机声音
    private void resetVolume() {
        // Nothing is restored when the volume was never raised; a saved 0 is restored too.
        if (mDefaultVolume != -1) {
            AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mDefaultVolume, 0);
        }
    }

    /**
     * MyAudioPlayer calls this when the encoded sound ends. The view changes are posted to the UI
     * thread because views may only be changed there. It hides the send area, shows the completion
     * tips and reveals the success and fail buttons.
     */
    @Override
    public void onPlayComplete() {
        runOnUiThread(new Runnable() {
            public void run() {
                mRlSendWaves.setVisibility(View.GONE);
                mTvSendWave.setVisibility(View.VISIBLE);
                mImgWaves.setVisibility(View.INVISIBLE);
                mImgWaterWaves.setVisibility(View.INVISIBLE);
                mTvTip1.setText(getString(R.string.connect_network_fourth_step_tip4));
                mTvTip2.setVisibility(View.VISIBLE);
                mRlComplete.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Loads both wave animations afresh and runs them. Calling stop() before start() makes each
     * animation begin again from its first frame.
     */
    private void showSendingWave() {
        mImgWaves.setVisibility(View.VISIBLE);
        mImgWaterWaves.setVisibility(View.VISIBLE);
        mWaveAnimationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.yl_sending_wave);
        mImgWaves.setImageDrawable(mWaveAnimationDrawable);
        mWaveAnimationDrawable.stop();
        mWaveAnimationDrawable.start();

        mWaveWaterAnimationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.yl_sending_water_wave);
        mImgWaterWaves.setImageDrawable(mWaveWaterAnimationDrawable);
        mWaveWaterAnimationDrawable.stop();
        mWaveWaterAnimationDrawable.start();
    }
}
