/*
 * Hands out one lazily created MediaPlayer shared by every caller.
 */
package com.brinelor.robot.util;

import android.media.MediaPlayer;

//视频播放工具类
public class YLVideoPlayerUtils {

	static MediaPlayer player_video;

	public static MediaPlayer getInstance() {
		if (player_video == null) {
			player_video = new MediaPlayer();
		}
		return player_video;
	}
}
