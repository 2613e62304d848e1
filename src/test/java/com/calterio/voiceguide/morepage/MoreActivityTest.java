/*
 * Drives the More screen under Robolectric, reaching it through MainTab's settings button, and
 * checks the unread-message row, the screen each row opens, the sign-in header with its logout
 * dialog, cache clearing, and launching other apps. startMore and openMore are public static
 * helpers that other test classes reuse. They keep the MainTab controller in the static sMain, so
 * every caller must call closeMainTab afterwards, as tearDown does here. Outcomes are read from
 * Robolectric shadows: the next started intent, the latest AlertDialog, and the stat events the
 * ApiServer recorded.
 */
package com.calterio.voiceguide.morepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.calterio.base.statistics.event.EventSender;
import com.calterio.base.utils.ImageCache;
import com.calterio.uniloginsdk.UniLogin;
import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.Config;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.account.AccountActivity;
import com.calterio.voiceguide.db.DbManager;
import com.calterio.voiceguide.feedback.FeedBackActivity;
import com.calterio.voiceguide.morepage.about.AboutActivity;
import com.calterio.voiceguide.msgs.MsgListActivity;
import com.calterio.voiceguide.ui.MainTab;
import com.calterio.voiceguide.ui.share.sdk.ShareAuthActivity;
import com.calterio.voiceguide.web.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.server.ApiServer;

/** J15: the More page. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	/**
	 * The MainTab built by startMore, kept until closeMainTab. It is static because other test
	 * classes reach it through openMore, and it is null whenever no MainTab is open.
	 */
	private static ActivityController<MainTab> sMain;

	/**
	 * Runs after every test and does nothing when the test never opened MainTab.
	 */
	@After
	public void tearDown() {
		closeMainTab();
	}

	/** MainTab → Home's settings button → More (started as the system would); closeMainTab() afterwards. */
	public static ActivityController<MoreActivity> startMore() {
		AppTestSupport.phone();
		sMain = Robolectric.buildActivity(MainTab.class).setup();
		sMain.get().findViewById(R.id.official_setting).performClick();
		// getNextStartedActivity consumes the intent the click recorded. Checking its component
		// proves the settings button leads to More before that intent is reused.
		Intent intent = shadowOf(sMain.get()).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), intent.getComponent().getClassName());
		// Building More from the very intent MainTab sent, rather than a bare one, gives it
		// whatever extras MainTab added.
		return Robolectric.buildActivity(MoreActivity.class, intent).setup();
	}

	public static MoreActivity openMore() {
		return startMore().get();
	}

	/** Lets the next MainTab take the tab fragments fresh. */
	public static void closeMainTab() {
		// The null check lets closeMainTab be called again, or with no MainTab open.
		if (sMain != null) {
			// The activity is finished and then walked down to destroy. Clearing sMain lets the
			// next startMore build a new MainTab.
			sMain.get().finish();
			sMain.pause().stop().destroy();
			sMain = null;
		}
	}

	@Test
	public void moreShowsTheUnreadCountAndEachRowOpensItsScreen() {
		// Logged out first, so the header shows the login layout checked below.
		UniLogin.Logout();
		ApiServer server = AppTestSupport.phone();
		// A reset followed by a single staff message makes the expected row text exactly "1"
		// followed by the new_msg string.
		server.reset();
		server.addStaffMessage("日语包已更新");
		MoreActivity more = openMore();
		TextView unread = (TextView) more.findViewById(R.id.myMessageLayout);
		// The count arrives asynchronously, so runUntil polls for up to 10000 ms.
		AppTestSupport.runUntil("the unread count", 10000,
				() -> ("1" + more.getString(R.string.new_msg)).contentEquals(unread.getText()));
		assertEquals(View.VISIBLE, more.findViewById(R.id.myMfwLoginLayout).getVisibility());

		// Each assertOpens pops the one intent its click started, so a row that starts nothing
		// fails on its own screen's name.
		assertOpens(more, R.id.myMessageLayout, MsgListActivity.class);
		assertOpens(more, R.id.my_user_info_layout, AccountActivity.class);
		assertOpens(more, R.id.more_share_layout, ShareAuthActivity.class);
		assertOpens(more, R.id.more_feedback_layout, FeedBackActivity.class);
		assertOpens(more, R.id.more_about_layout, AboutActivity.class);
		// another app that is not installed: its page in the browser
		assertTrue(more.findViewById(R.id.more_app_wengweng).isShown());
		// The click on this row is expected to open WebViewActivity, with the app's page passed in
		// the "url" extra.
		more.findViewById(R.id.more_app_wengweng).performClick();
		Intent web = shadowOf(more).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.travelguide.example/app/?type=wengweng", web.getStringExtra("url"));
	}

	@Test
	public void theHeaderFollowsTheSignInAndLogsOutOnlyThroughTheDialogsConfirm() {
		AppTestSupport.phone();
		// The sign-in happens before More is built, so the header reflects it from the start.
		UniLogin.login("小明", "secret");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals(View.VISIBLE, more.findViewById(R.id.myMfwInfoLayout).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.myMfwLoginLayout).getVisibility());
		assertEquals("小明", ((TextView) more.findViewById(R.id.userName)).getText().toString());
		assertEquals("Lv 1", ((TextView) more.findViewById(R.id.userLevel)).getText().toString());

		more.findViewById(R.id.my_user_info_layout).performClick();
		// The negative button must leave the login state unchanged. Because the user is signed in,
		// the click on the info row must not start a sign-in screen either.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppTestSupport.idle(50);
		assertTrue(Config.getLoginState());
		assertNull("signed in: no sign-in screen", shadowOf(more).getNextStartedActivity());

		more.findViewById(R.id.my_user_info_layout).performClick();
		// Only the positive button logs out. The header then swaps back from the info layout to
		// the login layout.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle(50);
		assertFalse(Config.getLoginState());
		assertEquals(View.GONE, more.findViewById(R.id.myMfwInfoLayout).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.myMfwLoginLayout).getVisibility());
	}

	@Test
	public void clearCacheRemovesCachedAnswersFilesAndImagesOnlyAfterConfirming() throws Exception {
		ApiServer server = AppTestSupport.phone();
		server.reset();
		// Seeds the three kinds of cache this test clears: a DbManager cache row, a file in the
		// cache folder's .hotStatement subfolder, and an image stored through ImageCache.
		DbManager.getInstance().saveCache("more_test_key", "{\"cached\":1}");
		File cacheDir = new File("/sdcard/mfo/voiceguide/cache");
		File cached = new File(cacheDir, ".hotStatement/more_test.mp3");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		String imageUrl = server.getBaseUrl() + "/files/img/more_test.png";
		File image = new File(ImageCache.getInstance().getFilePath(imageUrl));
		// The image's parent folder is created first, and isFile confirms putToDisk really wrote
		// the file.
		image.getParentFile().mkdirs();
		ImageCache.getInstance().putToDisk(imageUrl, new byte[] {1, 2, 3});
		assertTrue(image.isFile());

		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_clearcache_layout).performClick();
		// Cancelling the dialog must leave all three seeded items in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppTestSupport.idle(50);
		assertNotNull(DbManager.getInstance().getCache("more_test_key"));
		assertTrue(cached.exists());
		assertTrue(image.exists());

		more.findViewById(R.id.more_clearcache_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle(50);
		assertNull(DbManager.getInstance().getCache("more_test_key"));
		assertFalse(cached.exists());
		assertFalse(image.exists());
		// Clearing removes the folder's contents, but the cache folder itself must still exist
		// afterwards.
		assertTrue("the players write into the cache folder", cacheDir.isDirectory());

		// sendCache(true) sends the queued stat events to the server. Exactly one clean_cache
		// event must arrive, with status "1".
		EventSender.getInstance().sendCache(true);
		AppTestSupport.runUntil("the clean_cache event", 10000, () -> !cleanCacheStatuses(server).isEmpty());
		assertEquals(Arrays.asList("1"), cleanCacheStatuses(server));
	}

	@Test
	public void anyShareAndTheOtherAppsStartWhenInstalledAndAbsentAnyShareDoesNotCrash() {
		AppTestSupport.phone();
		// checkActivities(true) makes Robolectric reject intents that nothing resolves. With the
		// app absent, the click must start nothing and must not throw.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_anyshare_layout).performClick();
		assertNull(shadowOf(more).getNextStartedActivity());

		// Resolution checks are switched off again. Once both packages are installed, each click
		// starts an activity in that package.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		install("com.lenovo.anyshare");
		install("com.calterio.roadbook");
		more.findViewById(R.id.more_anyshare_layout).performClick();
		assertEquals("com.lenovo.anyshare", shadowOf(more).getNextStartedActivity().getComponent().getPackageName());
		more.findViewById(R.id.more_app_gonglue).performClick();
		assertEquals("com.calterio.roadbook", shadowOf(more).getNextStartedActivity().getComponent().getPackageName());
	}

	/**
	 * Clicks a row and asserts the next started activity is the given screen. The screen's simple
	 * name is the failure message when nothing was started.
	 */
	private static void assertOpens(MoreActivity more, int row, Class<?> screen) {
		more.findViewById(row).performClick();
		Intent started = shadowOf(more).getNextStartedActivity();
		assertNotNull(screen.getSimpleName(), started);
		assertEquals(screen.getName(), started.getComponent().getClassName());
	}

	/** Installs a package with a launcher activity. */
	private static void install(String pkg) {
		// Installing the PackageInfo makes the package count as installed. The ResolveInfo lets a
		// MAIN/LAUNCHER intent limited to that package resolve to pkg + ".MainActivity".
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = pkg;
		launcher.activityInfo.name = pkg + ".MainActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
	}

	/** The status of each clean_cache event the stand-in received, in order. */
	@SuppressWarnings("unchecked")
	private static List<String> cleanCacheStatuses(ApiServer server) {
		// Every stat event is read as a map. The status in its params goes through String.valueOf,
		// so a number and a string with the same text compare the same, and a missing status reads
		// "null".
		List<String> l = new ArrayList<String>();
		for (Object o : server.getStatEvents()) {
			Map<String, Object> e = (Map<String, Object>) o;
			if ("clean_cache".equals(e.get("event_code"))) {
				l.add(String.valueOf(((Map<String, Object>) e.get("params")).get("status")));
			}
		}
		return l;
	}
}
