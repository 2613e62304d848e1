/*
 * Drives one MediaPlayer at a time. The rawId constructor creates a player ready to start, while
 * SinglePlay releases any current player, builds a new one from the URL or the cache file, and
 * starts it when asynchronous preparation ends. play starts the optional Timer, whose ticks move
 * to the main looper and report progress unless a seek is under way. close releases both the
 * player and the timer, and SinglePlay calls it first, so an earlier clip is always released
 * before a new one.
 */
package com.calterio.voiceguide.utility.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A MediaPlayer for one clip: a raw resource, an mp3 URL (streamed), or bytes written to a cache
 * file. The listener hears progress (when the timer is on) and completion on the main thread.
 */
public class MusicPlayback {

	/**
	 * Period in milliseconds, so progress is reported about twice a second.
	 */
	private static final int PROGRESS_PERIOD = 500;

	private static MusicPlayback mInstance;

	private Context mContext;
	private String mMp3Url;
	private byte[] mRaw;
	private File mCacheFile;
	private boolean mStartTimer;
	private MusicPlaybackListener mListener;

	private MediaPlayer mPlayer;
	private Timer mTimer;
	private boolean mSeeking;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static synchronized MusicPlayback getInstance() {
		if (mInstance == null) {
			mInstance = new MusicPlayback();
		}
		return mInstance;
	}

	public MusicPlayback() {
	}

	public MusicPlayback(Context context, int rawId, boolean startTimer) {
		mContext = context;
		mStartTimer = startTimer;
		// MediaPlayer.create returns null when the resource cannot be opened; then play, stop and
		// close do nothing and getDuration returns 0.
		mPlayer = MediaPlayer.create(context, rawId);
		if (mPlayer != null) {
			mPlayer.setOnCompletionListener(mCompletionListener);
		}
	}

	public MediaPlayer getPlayer() {
		return mPlayer;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setMp3Url(String url) {
		mMp3Url = url;
	}

	public void setRaw(byte[] raw) {
		mRaw = raw;
	}

	public void setCacheFile(File file) {
		mCacheFile = file;
	}

	public void setStartTimer(boolean startTimer) {
		mStartTimer = startTimer;
	}

	public void setMusicPlayerbackListener(MusicPlaybackListener listener) {
		mListener = listener;
	}

	/**
	 * Plays the URL if one is set, else the raw bytes written to the cache file; once, from the
	 * start. A source that cannot be opened ends at once with onComplete.
	 */
	public void SinglePlay() {
		// Releasing the old player first also makes any pending onPrepared from it fail the mp ==
		// mPlayer check below.
		close();
		mPlayer = new MediaPlayer();
		try {
			// A non-empty URL wins, and the bytes or cache file are used only when no URL is set.
			if (!TextUtils.isEmpty(mMp3Url)) {
				mPlayer.setDataSource(mMp3Url);
			} else {
				if (mRaw != null) {
					// The bytes overwrite the cache file on each call; when mRaw is null, the file
					// is played as it already is on disk.
					FileOutputStream out = new FileOutputStream(mCacheFile);
					try {
						out.write(mRaw);
					} finally {
						out.close();
					}
				}
				mPlayer.setDataSource(mCacheFile.getAbsolutePath());
			}
			mPlayer.setOnCompletionListener(mCompletionListener);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// A late callback from a player that has since been closed or replaced by a
					// later SinglePlay is ignored.
					if (mp == mPlayer) {
						play();
					}
				}
			});
			// Preparation is asynchronous, so SinglePlay returns before playback begins.
			mPlayer.prepareAsync();
		} catch (IOException e) {
			// Releases the half-built player, so a failed open leaves mPlayer null.
			close();
			notifyComplete();
		}
	}

	public void play() {
		if (mPlayer == null) {
			return;
		}
		mPlayer.start();
		// The timer runs only when requested; without it the listener hears completion but no
		// progress.
		if (mStartTimer) {
			startTimer();
		}
	}

	/**
	 * Stops a playing clip and rewinds it, so play() starts it again.
	 */
	public void stop() {
		stopTimer();
		// A paused or never-started player is left alone, so its position is not reset.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			mPlayer.seekTo(0);
		}
	}

	public void close() {
		stopTimer();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	public int getDuration() {
		return mPlayer == null ? 0 : mPlayer.getDuration();
	}

	public void seekTo(int msec) {
		if (mPlayer != null) {
			mPlayer.seekTo(msec);
		}
	}

	/** Holds progress reports while the user drags the seek bar. */
	public void startSeeking() {
		mSeeking = true;
	}

	public void stopSeeking() {
		mSeeking = false;
	}

	private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// The timer is stopped first so that no progress tick follows the completion report.
			stopTimer();
			notifyComplete();
		}
	};

	private void notifyComplete() {
		// The listener is captured now, so one set after this call does not receive this
		// completion.
		final MusicPlaybackListener listener = mListener;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete();
				}
			}
		});
	}

	private synchronized void startTimer() {
		// Cancelling any earlier timer first keeps at most one timer running, for example when
		// play is called twice.
		stopTimer();
		mTimer = new Timer();
		// The first tick fires at once and then every PROGRESS_PERIOD ms, for example at 0, 500
		// and 1000 ms.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The Timer thread only posts; the player and the listener are read on the main
				// looper.
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						MediaPlayer player = mPlayer;
						// Reports are skipped while seeking, while paused or stopped, and when no
						// listener is set.
						if (!mSeeking && player != null && player.isPlaying() && mListener != null) {
							mListener.onProgressUpdate(player.getDuration(), player.getCurrentPosition());
						}
					}
				});
			}
		}, 0, PROGRESS_PERIOD);
	}

	private synchronized void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
}
