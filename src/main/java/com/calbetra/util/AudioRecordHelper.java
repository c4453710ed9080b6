/*
 * Builds a row of two buttons that drive a microphone recorder and a player over the same file.
 * Each button toggles on whether its object is null: a press with no recorder starts a new
 * recording into a fresh .3gp file named by the time, and a press with one stops it and marks the
 * take as succeeded. The play button in the same way starts or stops a util MediaHelper on the
 * last recorded path. getAudioFilePath and isRecordSucceed expose the outcome, and onPause stops
 * both.
 */
package com.calbetra.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calbetra.pptmaker.R;
import com.calbetra.pptmaker.Refs;

import java.io.IOException;

/**
 * The recorder in the page sound dialog: one button starts and stops recording into the SD
 * root's audios/ folder, the other plays and stops what was recorded.
 */
public class AudioRecordHelper {

	private MediaRecorder recorder;
	private Context context;
	private MediaHelper player;
	private String audioFilePath;
	/**
	 * Set only when a recording is stopped normally and cleared when each new one starts, so an
	 * unfinished take does not count.
	 */
	private boolean isRecordSucceed;

	public View getLayout(Context context) {
		this.context = context;
		LinearLayout layout = new LinearLayout(context);
		final Button recordBtn = new Button(context);
		recordBtn.setText(R.string.startRecord);
		recordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null recorder means nothing is recording, so this press starts a recording.
				boolean start = recorder == null;
				onRecord(start);
				recordBtn.setText(start ? R.string.stopRecord : R.string.startRecord);
			}
		});
		final Button playBtn = new Button(context);
		playBtn.setText(R.string.startPaly);
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean start = player == null;
				onPlay(start);
				playBtn.setText(start ? R.string.stopPlay : R.string.startPaly);
			}
		});
		layout.addView(recordBtn);
		layout.addView(playBtn);
		return layout;
	}

	public void onRecord(boolean start) {
		if (start) {
			isRecordSucceed = false;
			// Each take gets a new file named by the current milliseconds, so earlier takes are
			// not overwritten.
			audioFilePath = Refs.SDCARD_Root_Dir + "audios/" + System.currentTimeMillis() + ".3gp";
			recorder = new MediaRecorder();
			// MediaRecorder needs its source, then its format, then its encoder and file, before
			// prepare.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(audioFilePath);
			try {
				recorder.prepare();
				recorder.start();
			} catch (IOException e) {
				e.printStackTrace();
				recorder.release();
				recorder = null;
			}
		} else if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
			isRecordSucceed = true;
		}
	}

	private void onPlay(boolean start) {
		// Before any recording there is no path, so a start press plays nothing.
		if (start && audioFilePath != null) {
			player = new MediaHelper(context);
			player.laodSDMusicFile(audioFilePath);
			player.play();
		} else if (player != null) {
			player.stop();
			player = null;
		}
	}

	public String getAudioFilePath() {
		return audioFilePath;
	}

	public boolean isRecordSucceed() {
		return isRecordSucceed;
	}

	/**
	 * Leaving the screen ends the recording and the playing.
	 */
	public void onPause() {
		// Calling with false does nothing when nothing runs, because both stop branches check for
		// null.
		onRecord(false);
		onPlay(false);
	}
}
