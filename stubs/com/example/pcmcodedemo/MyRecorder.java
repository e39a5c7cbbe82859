/*
 * Stand-in for the tone codec library (sound-wave Wi-Fi setup): wraps an AudioRecord built for the
 * given parameters (16-bit mono). State changes are posted to the handler as what = MSG_RECORD_STATE
 * with an Integer obj (STATE_*).
 */
package com.example.pcmcodedemo;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

public class MyRecorder {

    public static final int MSG_RECORD_STATE = 32;

    public static final int STATE_ERROR = -1;
    public static final int STATE_READY = 1;
    public static final int STATE_RELEASED = 2;

    private final Handler mHandler;
    private AudioRecord mAudioRecord;

    public MyRecorder(Handler handler, Context context) {
        mHandler = handler;
    }

    /**
     * Builds the AudioRecord for these parameters. Without the microphone (or its permission) the
     * recorder stays empty and STATE_ERROR is posted.
     */
    public void setRecorderParam(AudioParam audioParam) {
        release();
        int sampleRate = audioParam.getSampleRate();
        int size = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        try {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, sampleRate / 10 * 2));
        } catch (RuntimeException e) {
            mAudioRecord = null;
        }
        if (mAudioRecord == null || mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            if (mAudioRecord != null) {
                mAudioRecord.release();
                mAudioRecord = null;
            }
            postState(STATE_ERROR);
        } else {
            postState(STATE_READY);
        }
    }

    public void release() {
        if (mAudioRecord != null) {
            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mAudioRecord.stop();
            }
            mAudioRecord.release();
            mAudioRecord = null;
            postState(STATE_RELEASED);
        }
    }

    private void postState(int state) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MSG_RECORD_STATE, Integer.valueOf(state));
            mHandler.sendMessage(msg);
        }
    }
}
