// Stand-in for the maker's client library (karlibrary): the phone-side player, a bound Service playing through
// android.media.MediaPlayer. A catalogue track is fetched by its id from the cloud stand-in (GET {cloud}/audio/{id}).
package com.unisound.unikar.karlibrary.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.unisound.unikar.karlibrary.interf.MusicPlayListener;
import com.unisound.unikar.karlibrary.model.MusicPlayData;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayService extends Service {
    private static final String TAG = "MusicPlayService";
    private static final long PROGRESS_INTERVAL = 1000L;

    private final MusicBinder mBinder = new MusicBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private MusicPlayListener mListener;
    private List<MusicPlayData> mMusicPlayDatas = new ArrayList<>();
    private int mIndex = -1;
    private String mUrl;
    /** true: play the one source given and stop; false: go on with the next track of the list. */
    private boolean mPlayOneFlag;

    public class MusicBinder extends Binder {
        public MusicPlayService getService() {
            return MusicPlayService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                mp.start();
                onPlayStateChanged(true);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlayStateChanged(false);
                if (!mPlayOneFlag && mIndex >= 0 && mIndex + 1 < mMusicPlayDatas.size()) {
                    playAt(mIndex + 1);
                } else if (mListener != null) {
                    mListener.onMusicCancel();
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "error " + what + "/" + extra + " on " + mUrl);
                mPrepared = false;
                mp.reset();
                onPlayStateChanged(false);
                if (mListener != null) {
                    mListener.onError("播放失败");
                }
                return true;
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        super.onDestroy();
    }

    public void setOnMusicPlayListener(MusicPlayListener listener) {
        mListener = listener;
    }

    public void setPlay_one_flag(boolean playOneFlag) {
        mPlayOneFlag = playOneFlag;
    }

    public void setMusicPlayDatas(List<MusicPlayData> musicPlayDatas) {
        mMusicPlayDatas = musicPlayDatas != null ? musicPlayDatas : new ArrayList<MusicPlayData>();
    }

    /** Plays the given address (e.g. an alarm ring). */
    public void playMusic(String url) {
        mIndex = -1;
        startSource(url);
    }

    /** Plays the catalogue track with this id, which is entry {@code index} of the list. */
    public void playMusicId(String id, int index) {
        mIndex = index;
        startSource(HttpUtils.getCloudUrl() + "/audio/" + id);
        if (mListener != null) {
            mListener.onMusicPlayPosition(index);
        }
    }

    /** Resumes a paused track, else starts the current one again. */
    public void play() {
        if (mPlayer == null) {
            return;
        }
        if (mPrepared) {
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
                onPlayStateChanged(true);
            }
        } else if (mIndex >= 0 && mIndex < mMusicPlayDatas.size()) {
            playAt(mIndex);
        } else if (mUrl != null) {
            startSource(mUrl);
        }
    }

    public void pause() {
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
            onPlayStateChanged(false);
        }
    }

    public void stop() {
        if (mPlayer == null) {
            return;
        }
        boolean wasPrepared = mPrepared;
        mPrepared = false;
        mPlayer.reset();
        if (wasPrepared) {
            onPlayStateChanged(false);
            if (mListener != null) {
                mListener.onMusicCancel();
            }
        }
    }

    /** The next track of the list; after the last one comes the first. */
    public void playNext() {
        if (mMusicPlayDatas.isEmpty()) {
            return;
        }
        playAt((mIndex + 1) % mMusicPlayDatas.size());
    }

    /** The previous track of the list; before the first one comes the last. */
    public void playPrevious() {
        if (mMusicPlayDatas.isEmpty()) {
            return;
        }
        int size = mMusicPlayDatas.size();
        playAt(mIndex <= 0 ? size - 1 : (mIndex - 1) % size);
    }

    private void playAt(int index) {
        playMusicId(String.valueOf(mMusicPlayDatas.get(index).getId()), index);
    }

    private void startSource(String url) {
        if (mPlayer == null) {
            return;
        }
        mUrl = url;
        boolean wasPlaying = mPrepared && mPlayer.isPlaying();
        mPrepared = false;
        mPlayer.reset();
        if (wasPlaying) {
            onPlayStateChanged(false);
        }
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + url, e);
            mPlayer.reset();
            if (mListener != null) {
                mListener.onError("播放失败");
            }
        }
    }

    /** Reports the new state later on the main looper, as a player service's state report comes. */
    private void onPlayStateChanged(final boolean isPlaying) {
        mHandler.removeCallbacks(mProgressTask);
        if (isPlaying) {
            mHandler.post(mProgressTask);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onMusicAction(isPlaying);
                }
            }
        });
    }

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (mPlayer == null || !mPrepared || !mPlayer.isPlaying()) {
                return;
            }
            if (mListener != null) {
                mListener.onProgress(mPlayer.getCurrentPosition(), mPlayer.getDuration());
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };
}
