/*
 * Covers the launch path from StartCover's splash to MainTab, including tab switching, Back
 * handling and the quit prompt. It also covers the one-time offer of the other app on Wi-Fi, the
 * missing-storage dialog, and the launch time recorded after returning from the background.
 * Results come from shadows and from the ApiServer's stat events, which sendCache(true) sends and
 * launchesSince reads.
 */
package com.calterio.voiceguide.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calterio.base.BaseActivity;
import com.calterio.base.statistics.event.EventSender;
import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.ApiServer;

/** J1: the start from the launcher, the tabs and the quit prompt. */
@RunWith(RobolectricTestRunner.class)
public class StartCoverTest {

	/**
	 * The intent the launcher sends, shared by every StartCover build.
	 */
	private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	@Test
	public void splashLeadsToHomeWithTheServersPackages() {
		AppTestSupport.phone();
		StartCover cover = Robolectric.buildActivity(StartCover.class, LAUNCH).setup().get();
		// After 1 s nothing has been started yet. runUntil then waits up to 5 s more for the
		// splash to move on, and the splash must be finishing by then.
		AppTestSupport.idle(1000);
		assertNull("the splash stays 1.5 s", shadowOf(cover).peekNextStartedActivity());
		AppTestSupport.runUntil("the splash", 5000, () -> shadowOf(cover).peekNextStartedActivity() != null);
		assertTrue(cover.isFinishing());

		MainTab main = AppTestSupport.follow(cover, MainTab.class);
		View root = main.getWindow().getDecorView();
		// Home is ready once either of the server's two package names is shown.
		AppTestSupport.runUntil("Home's packages", 20000, () -> shownText(root, "日语") || shownText(root, "韩语"));
		assertTrue(((RadioButton) main.findViewById(R.id.main_tab_button_home)).isChecked());

		main.findViewById(R.id.main_tab_button_trans).performClick();
		AppTestSupport.idle(500);
		assertTrue(main.findViewById(R.id.trans_text).isShown());
		main.findViewById(R.id.main_tab_button_my).performClick();
		AppTestSupport.idle(500);
		assertTrue(main.findViewById(R.id.my_pkg_list).isShown());
		main.findViewById(R.id.main_tab_button_home).performClick();
		AppTestSupport.idle(500);
		assertTrue(main.findViewById(R.id.viewpager).isShown());

		// The array lets the lambda count calls. The listener returns true, so it consumes Back,
		// and a single DOWN plus UP pair must reach it exactly once.
		int[] backs = {0};
		BaseActivity.BackPressListener layer = () -> ++backs[0] > 0;
		main.registerBackPressListener(layer);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("a layer that takes Back hears one press once", 1, backs[0]);
		main.removeBackPressListener(layer);

		// With the listener removed, Back raises the quit dialog, and the activity only finishes
		// after its positive button.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.confirm_quit), shadowOf(quit).getMessage().toString());
		assertFalse(main.isFinishing());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle(100);
		assertTrue(main.isFinishing());
	}

	@Test
	public void onWifiWithoutTheRoadBookAppTheSplashOffersItOnce() {
		AppTestSupport.phone();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network, which is the condition for the splash to offer the other app.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		StartCover cover = Robolectric.buildActivity(StartCover.class, LAUNCH).setup().get();
		AppTestSupport.idle(2000);
		// While the offer is shown, the splash starts nothing by itself; only startBtn moves on to
		// MainTab.
		assertTrue(cover.findViewById(R.id.installTravelGuideLayout).isShown());
		assertNull(shadowOf(cover).peekNextStartedActivity());
		cover.findViewById(R.id.startBtn).performClick();
		assertEquals(MainTab.class.getName(), shadowOf(cover).getNextStartedActivity().getComponent().getClassName());

		// A second launch must not show the offer again and goes straight to MainTab.
		StartCover again = Robolectric.buildActivity(StartCover.class, LAUNCH).setup().get();
		AppTestSupport.idle(2000);
		assertFalse(again.findViewById(R.id.installTravelGuideLayout).isShown());
		assertEquals(MainTab.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutStorageADialogClosesTheApp() {
		AppTestSupport.phone();
		// With external storage removed, the splash shows the insert_sdcard dialog. Confirming it
		// finishes the splash without starting anything.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		StartCover cover = Robolectric.buildActivity(StartCover.class, LAUNCH).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(cover.getString(R.string.insert_sdcard), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle(2000);
		assertTrue(cover.isFinishing());
		assertNull(shadowOf(cover).peekNextStartedActivity());
	}

	@Test
	public void aLaunchAfterComingBackIsTimedFromThatReturn() throws Exception {
		ApiServer server = AppTestSupport.phone();
		ActivityController<MainTab> main = Robolectric.buildActivity(MainTab.class).setup();
		// Real sleeps are used because launch times are whole seconds taken from the wall clock.
		// The 1100 ms sleeps make sure the moments checked below fall in different seconds.
		Thread.sleep(1100);
		main.pause();
		AppTestSupport.idle(5100);
		// back and backEnd bracket the resume, in seconds. Every launch recorded from back on must
		// fall no later than backEnd.
		long back = System.currentTimeMillis() / 1000;
		main.resume();
		long backEnd = System.currentTimeMillis() / 1000;
		Thread.sleep(1100);
		main.pause();
		main.resume();
		Thread.sleep(1100);
		main.pause();
		AppTestSupport.idle(5100);

		// Sends the queued events, then waits for at least one launch event at or after back.
		EventSender.getInstance().sendCache(true);
		AppTestSupport.runUntil("the launch event", 10000, () -> !launchesSince(server, back).isEmpty());
		for (long launchTime : launchesSince(server, back)) {
			assertTrue(launchTime + " is after the return at " + back + ".." + backEnd, launchTime <= backEnd);
		}
		main.get().finish();
	}

	/** The launch times (s) the stand-in received that are not before {@code since}. */
	@SuppressWarnings("unchecked")
	private static List<Long> launchesSince(ApiServer server, long since) {
		// Reads launch_time from each launch event's params as a number of seconds. Times before
		// since are dropped, so the launch before going to the background is not checked.
		List<Long> l = new ArrayList<Long>();
		for (Object o : server.getStatEvents()) {
			Map<String, Object> e = (Map<String, Object>) o;
			if ("launch".equals(e.get("event_code"))) {
				long t = Long.parseLong(String.valueOf(((Map<String, Object>) e.get("params")).get("launch_time")));
				if (t >= since) {
					l.add(t);
				}
			}
		}
		return l;
	}

	/**
	 * Searches the view tree depth-first for a shown TextView whose text equals text exactly.
	 * contentEquals compares styled text by its characters.
	 */
	static boolean shownText(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shownText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
