/*
 * Third screen of the network-setup flow. It places its own layout inside the body container of
 * the base screen, reads the "ssidAndPassword" extra it was given and plays a bundled voice prompt
 * through the shared YLMediaPlayerUtils player. The next button passes that same extra on to the
 * fourth step with request code 1000. The result handler returns results 1001 and 1002 to this
 * screen's caller and then closes, so an ending in a later step unwinds through this one. Each
 * back path finishes with the leftToRight transition.
 */
package com.brinelor.robot.ui;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.util.YLMediaPlayerUtils;

/**
 * 联网第三步
 */
public class YLConnectNetworkThirdStepActivity  extends YLBaseActivity {
    private LinearLayout mBtnBack;
    private Button mBtnNext;
    TextView mTextTitle;

    /**
     * Network name and password string from the previous step. It is only forwarded, never parsed
     * here, and it stays null when the extra is absent.
     */
    private String ssidAndPassword;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = getLayoutInflater().inflate(R.layout.yl_activity_connect_network_third_step, null);

        // rl_body and rl_right are looked up on the activity, not on contentView, so they must
        // already exist in the content view that is present once super.onCreate returns.
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);

        findViewById(R.id.rl_right).setVisibility(View.GONE);

        ssidAndPassword = getIntent().getStringExtra("ssidAndPassword");

        initView();
    }

    private void initView() {
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextTitle.setText(R.string.connect_network_third_step_title);
        mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(clickListener);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(clickListener);
        mBtnNext.setEnabled(true);

        playAudio();
        // Posted on a Handler created on the main thread, this enables next again nine seconds (9
        // * 1000 ms) after setup. The completion and error listeners in playAudio also enable it,
        // whichever comes first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBtnNext.setEnabled(true);
            }
        }, 9 * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing keeps the prompt's position. The isPlaying check means pause is only sent to a
        // player that is actually playing.
        if (YLMediaPlayerUtils.getInstance().isPlaying()) {
            // pause the media player.
            YLMediaPlayerUtils.getInstance().pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * One listener serves both header back and next, and it branches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
            case R.id.btn_back: {
                finish();
                leftToRight();
            }
                break;
            case R.id.btn_next: {
                Intent next_intent = new Intent(YLConnectNetworkThirdStepActivity.this, YLConnectNetworkFourthStepActivity.class);
                next_intent.putExtra("ssidAndPassword", ssidAndPassword);
                // Request code 1000 is what onActivityResult matches to recognise the fourth
                // step's answer.
                startActivityForResult(next_intent,1000);
                rightToLeft();
            }
                break;
            }
        }
    };

    @Override
    protected void receivedMsg(String message) {

    }

    /**
     * Loads the prompt from the APK assets and resets the shared player before giving it the new
     * data source, because the player may still hold an earlier source. If opening, setting or
     * preparing throws, the trace is printed and next is enabled. start and the listener setup
     * still run after the catch.
     */
    public void playAudio() {

        YLMediaPlayerUtils.getInstance().setAudioStreamType(AudioManager.STREAM_MUSIC);
        YLMediaPlayerUtils.getInstance().setLooping(false);
        try {
            AssetFileDescriptor fileDescriptor = getAssets().openFd("sound_connect_network_third_step.wav");//这里获得音频文件用这个函数
            YLMediaPlayerUtils.getInstance().reset();//在获得音频文件的过程中对播放器对像的接口进行调用。
            YLMediaPlayerUtils.getInstance().setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            // The player keeps its own copy of the descriptor.
            fileDescriptor.close();
            // prepare is synchronous, so when no exception occurred the player is ready by the
            // time start is called below.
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
                // Returning false tells MediaPlayer the error was not handled, so it also calls
                // the completion listener.
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1001 may carry "edit_udid", which is copied into a new intent; with null data the
        // intent goes back empty. Result 1002 goes back with an empty intent. Any other
        // combination leaves this screen open.
        if(requestCode == 1000 && resultCode == 1001){
            Intent intent = new Intent();
            if(data!=null) {
                intent.putExtra("edit_udid",data.getStringExtra("edit_udid"));
            }
            setResult(1001,intent);
            finish();

            leftToRight();
        }else if(requestCode == 1000 && resultCode == 1002){
            setResult(1002,new Intent());
            finish();

            leftToRight();
        }
    }

    //监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, this finishes with the transition and returns false without calling
        // super. Every other key goes to super, whose answer is returned.
        boolean flag = false;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            leftToRight();
        }else{
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * super.onBackPressed finishes the activity, and the slide transition is applied afterwards.
     */
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }
}
