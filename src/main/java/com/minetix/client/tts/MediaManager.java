/*
 * Plays sound files through one static MediaPlayer, releasing the previous player before each new
 * sound.
 */
package com.minetix.client.tts;

import android.media.MediaPlayer;

import com.minetix.client.utils.LogUtils;

public class MediaManager {

	private static MediaPlayer player;

	public static void playSound(String path, MediaPlayer.OnCompletionListener listener) {
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		player.setOnCompletionListener(listener);
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			LogUtils.i("播放失败：" + e);
			listener.onCompletion(player);
		}
	}

	public static void release() {
		if (player != null) {
			player.release();
		}
	}
}
