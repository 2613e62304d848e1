/*
 * Feeds the shared MusicPlayback instance three raw bytes with no MP3 URL and starts one play. It
 * then waits up to 10 seconds for the listener's completion. The test requires that the callback
 * ran on the main looper's thread and that the cache file holds exactly those bytes.
 */
package com.calterio.voiceguide.utility.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.calterio.voiceguide.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * MusicPlayback as VoiceGuideBusiness drives it: bytes written to the cache file, played once, and
 * completion reported on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlaybackTest {

	@Test
	public void rawBytesPlayOnceAndCompleteOnTheMainThread() throws Exception {
		AppTestSupport.phone();
		File cache = File.createTempFile("music", ".cache");
		byte[] clip = new byte[] { 1, 2, 3 };
		// One-slot array so the anonymous listener can hand back the thread it ran on, because a
		// local captured by an inner class must be effectively final.
		final Thread[] completedOn = new Thread[1];
		final MusicPlayback playback = MusicPlayback.getInstance();
		playback.setContext(RuntimeEnvironment.getApplication());
		playback.setMp3Url(null);
		playback.setRaw(clip);
		playback.setCacheFile(cache);
		playback.setStartTimer(false);
		playback.setMusicPlayerbackListener(new MusicPlaybackListener() {
			public void onProgressUpdate(int total, int current) {
			}

			public void onComplete() {
				completedOn[0] = Thread.currentThread();
				playback.stop();
			}
		});
		playback.SinglePlay();
		AppTestSupport.runUntil("completion", 10000, () -> completedOn[0] != null);
		assertSame(Looper.getMainLooper().getThread(), completedOn[0]);
		assertArrayEquals(clip, Files.readAllBytes(cache.toPath()));
		cache.delete();
	}
}
