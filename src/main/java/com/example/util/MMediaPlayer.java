package com.example.util;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one voice file at a time. The MediaPlayer is shared by all instances (static), so
 * starting a file anywhere stops the one playing before. Each instance keeps its own state: the
 * path it last started ("" before), whether it is playing, and whether that file played to its
 * end (set by the caller's completion listener through setComplete).
 */
public class MMediaPlayer {
	public static MediaPlayer mediaPlayer;

	private String currentAudioPath = "";
	private boolean isPlaying = false;
	private boolean isComplete = false;
	/** The shared player holds this instance's file, ready to start, pause or stop. */
	private boolean prepared = false;

	/**
	 * Plays the file at path from its start; listener is called when it ends.
	 */
	public void play(String path, MediaPlayer.OnCompletionListener listener) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			mediaPlayer.reset();
		}
		currentAudioPath = path;
		isComplete = false;
		prepared = false;
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(listener);
			mediaPlayer.prepare();
			prepared = true;
			mediaPlayer.start();
			isPlaying = true;
		} catch (IOException | IllegalStateException | IllegalArgumentException e) {
			Log.e("MMediaPlayer", "cannot play " + path, e);
			isPlaying = false;
		}
	}

	/**
	 * Resumes after pause().
	 */
	public void play() {
		if (mediaPlayer != null && prepared && !isPlaying) {
			mediaPlayer.start();
			isPlaying = true;
		}
	}

	public void pause() {
		if (mediaPlayer != null && prepared && isPlaying) {
			mediaPlayer.pause();
			isPlaying = false;
		}
	}

	/**
	 * Stops the file this instance started; play(path) is needed to play again.
	 */
	public void stop() {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.stop();
			prepared = false;
		}
		isPlaying = false;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	public String getCurrentAudioPath() {
		return currentAudioPath;
	}
}
