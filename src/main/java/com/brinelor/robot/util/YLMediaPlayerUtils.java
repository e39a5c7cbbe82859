/*
 * Lazily creates one MediaPlayer and hands that same instance to every caller.
 */
package com.brinelor.robot.util;

import android.media.MediaPlayer;

/**
 * 配网提示音共用的播放器
 */
public class YLMediaPlayerUtils {
    private static MediaPlayer sMediaPlayer;

    public static synchronized MediaPlayer getInstance() {
        if (sMediaPlayer == null) {
            sMediaPlayer = new MediaPlayer();
        }
        return sMediaPlayer;
    }
}
