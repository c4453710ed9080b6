/*
 * Wraps a single MediaPlayer that is loaded from an SD card file: laodSDMusicFile releases any
 * previous player and creates a new one, play starts it (once, by default), and stop releases it.
 * MediaPlayer.create returns null for a file it can't open, and every later call checks for null,
 * so it then does nothing.
 */
package com.calbetra.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

/**
 * Plays one sound file from the SD card: the background music looped, a page's sound once.
 */
public class MediaHelper {

	private Context context;
	private MediaPlayer player;

	public MediaHelper(Context context) {
		this.context = context;
	}

	public void laodSDMusicFile(String path) {
		stop();
		player = MediaPlayer.create(context, Uri.fromFile(new File(path)));
	}

	public void play() {
		play(false);
	}

	public void play(boolean isLooping) {
		if (player != null) {
			player.setLooping(isLooping);
			player.start();
		}
	}

	public void pause() {
		if (isPlaying()) {
			player.pause();
		}
	}

	public void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}
}
