package com.calbetra.giftppt;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one sound of res/raw: a page's sound once, the background music looped.
 */
public class MediaHelper {

	private Context context;
	private MediaPlayer player;

	public MediaHelper(Context context) {
		this.context = context;
	}

	/** A resId of 0 (no such sound) only stops what plays. */
	public void play(int resId, boolean isLooping) {
		stop();
		if (resId != 0) {
			player = MediaPlayer.create(context, resId);
			player.setLooping(isLooping);
			player.start();
		}
	}

	public void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
