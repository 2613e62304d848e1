package com.calterio.voiceguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.calterio.voiceguide.corret.CorrectErrorActivity;
import com.calterio.voiceguide.ui.my.MyFragment;
import com.calterio.voiceguide.ui.official.HomeFragmentForList;
import com.calterio.voiceguide.ui.translate.TransFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

/**
 * The phone the tests play: storage mounted, a media player that can play the app's files, the
 * API server stand-in on loopback; and a way to let the main looper and the workers run.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	public static ApiServer phone() {
		freshProcess();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(AppTestSupport::mediaInfo);
		return ApiServer.startShared();
	}

	/**
	 * Each test is a new start of the app: the tab fragments that MainTab's BottomBar keeps in
	 * statics would otherwise still belong to the MainTab of an earlier test, and the phrase
	 * handed to the error report would still be there.
	 */
	private static void freshProcess() {
		clearStatic(HomeFragmentForList.class, "mHomeFragment");
		clearStatic(MyFragment.class, "mMyFragment");
		clearStatic(TransFragment.class, "mTransFragment");
		clearStatic(CorrectErrorActivity.class, "mItem");
	}

	private static void clearStatic(Class<?> cls, String field) {
		try {
			Field f = cls.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		return new ShadowMediaPlayer.MediaInfo(300, 0);
	}

	/** Runs the main looper (and its clock) until the condition holds; fails after timeoutMs of real time. */
	public static void runUntil(String what, long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Lets the main looper run for the given time of the app's clock. */
	public static void idle(long ms) {
		runUntil("idle", ms + 60000, new BooleanSupplier() {
			long left = ms;

			@Override
			public boolean getAsBoolean() {
				left -= 50;
				return left <= 0;
			}
		});
	}

	/** Starts the activity that {@code from} started last, as the system would, and returns it. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
