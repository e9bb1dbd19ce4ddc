package com.jh.contact.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 语音播放：全局共用一个MediaPlayer，同一时间只播放一段
 */
public class AudioTool {

	/**
	 * A single shared instance, so starting any playback stops the previous one.
	 */
	private static AudioTool instance;

	private MediaPlayer mediaPlayer;
	private boolean playing;

	private AudioTool() {
	}

	public static synchronized AudioTool getInstance() {
		if (instance == null) {
			instance = new AudioTool();
		}
		return instance;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void StopPlayRecord() {
		playing = false;
		if (mediaPlayer != null) {
			// The field is cleared before stop and release. Callbacks from the old player then see
			// it is no longer current and do nothing.
			MediaPlayer player = mediaPlayer;
			mediaPlayer = null;
			try {
				player.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			player.release();
		}
	}

	/**
	 * 异步准备并播放本地文件或http地址，播放结束后释放播放器并回调listener
	 */
	public void playAudioFileAsy(Context ctx, final MediaPlayer.OnCompletionListener listener, String path)
			throws Exception {
		StopPlayRecord();
		final MediaPlayer player = new MediaPlayer();
		mediaPlayer = player;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Shared state is reset only if this player is still current. The player releases
				// itself either way.
				if (mediaPlayer == player) {
					mediaPlayer = null;
					playing = false;
				}
				player.release();
				if (listener != null) {
					listener.onCompletion(mp);
				}
			}
		});
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// If playback was stopped or replaced while preparing, the sound never starts.
				if (mediaPlayer == player) {
					mp.start();
				}
			}
		});
		try {
			player.setDataSource(path);
			player.prepareAsync();
		} catch (Exception e) {
			// On failure the player is released and the field cleared, and playing stays false.
			mediaPlayer = null;
			player.release();
			throw e;
		}
		// playing turns true while preparation is still running, before any sound starts.
		playing = true;
	}
}
