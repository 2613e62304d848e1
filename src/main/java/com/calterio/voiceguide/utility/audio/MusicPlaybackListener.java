package com.calterio.voiceguide.utility.audio;

/**
 * Callbacks of MusicPlayback, made on the main thread.
 */
public interface MusicPlaybackListener {
	void onProgressUpdate(int totalDuration, int currentProgress);

	void onComplete();
}
