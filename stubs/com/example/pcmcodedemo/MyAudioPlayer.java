/*
 * Stand-in for the tone codec library (sound-wave Wi-Fi setup): plays 16-bit mono PCM through
 * AudioTrack on its own thread. Each state change is posted to the handler as what = MSG_PLAY_STATE
 * with an Integer obj (STATE_*); PlayComplete is told when the last sample has been played.
 */
package com.example.pcmcodedemo;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

public class MyAudioPlayer {

    public static final int MSG_PLAY_STATE = 16;

    public static final int STATE_ERROR = -1;
    public static final int STATE_PREPARED = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_COMPLETE = 3;
    public static final int STATE_STOPPED = 4;

    private final Handler mHandler;
    private AudioParam mAudioParam = new AudioParam();
    private PlayComplete mPlayComplete;
    private byte[] mData;
    private AudioTrack mAudioTrack;
    private int mBufferSize;
    private Thread mPlayThread;
    private volatile boolean mStopped;

    public MyAudioPlayer(Handler handler) {
        mHandler = handler;
    }

    public void setAudioParam(AudioParam audioParam) {
        mAudioParam = audioParam;
    }

    public void setPlayCompleteListener(PlayComplete playComplete) {
        mPlayComplete = playComplete;
    }

    public void setDataSource(byte[] data) {
        mData = data;
    }

    /**
     * Builds the AudioTrack for the current parameters; a track from an earlier prepare is released.
     */
    public boolean prepare() {
        release();
        if (mData == null || mAudioParam == null) {
            postState(STATE_ERROR);
            return false;
        }
        int sampleRate = mAudioParam.getSampleRate();
        int minSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        mBufferSize = Math.max(minSize, sampleRate / 10 * 2);
        try {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, mBufferSize, AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            mAudioTrack = null;
        }
        if (mAudioTrack == null || mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            release();
            postState(STATE_ERROR);
            return false;
        }
        postState(STATE_PREPARED);
        return true;
    }

    /**
     * Starts playing on a new thread; prepare() must have succeeded.
     */
    public void play() {
        final AudioTrack track = mAudioTrack;
        final byte[] data = mData;
        if (track == null || data == null) {
            postState(STATE_ERROR);
            return;
        }
        mStopped = false;
        mPlayThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    track.play();
                } catch (IllegalStateException e) {
                    postState(STATE_ERROR);
                    return;
                }
                postState(STATE_PLAYING);
                int offset = 0;
                while (!mStopped && offset < data.length) {
                    int written = track.write(data, offset, Math.min(mBufferSize, data.length - offset));
                    if (written <= 0) {
                        break;
                    }
                    offset += written;
                }
                if (mStopped) {
                    postState(STATE_STOPPED);
                    return;
                }
                // write() returns once the last chunk is queued: wait until the queued buffer has played
                try {
                    Thread.sleep(mBufferSize / 2 * 1000L / mAudioParam.getSampleRate());
                } catch (InterruptedException e) {
                    postState(STATE_STOPPED);
                    return;
                }
                try {
                    track.stop();
                } catch (IllegalStateException e) {
                    // released meanwhile
                }
                postState(STATE_COMPLETE);
                if (mPlayComplete != null) {
                    mPlayComplete.onPlayComplete();
                }
            }
        }, "MyAudioPlayer");
        mPlayThread.start();
    }

    public void release() {
        mStopped = true;
        if (mPlayThread != null) {
            mPlayThread.interrupt();
            mPlayThread = null;
        }
        if (mAudioTrack != null) {
            try {
                mAudioTrack.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    private void postState(int state) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MSG_PLAY_STATE, Integer.valueOf(state));
            mHandler.sendMessage(msg);
        }
    }
}
