/*
 * Checks the Home tab of MainTab. It covers the package list split over three pages chosen by type
 * buttons, the banner pager, the settings button, downloads started from a row (success, failure,
 * resuming from a partial file), and showing the cached list before the network answer. openHome
 * waits until the first page lists a package. close ends a MainTab, so the next one starts fresh.
 * names and position read only PkgModelItem rows and skip any other adapter item. These static
 * helpers are also imported by PreviewPanelTest.
 */
package com.calterio.voiceguide.ui.official;

import static com.calterio.voiceguide.business.BookDownloadControllerTest.busyDownloads;
import static com.calterio.voiceguide.business.BookDownloadControllerTest.forget;
import static com.calterio.voiceguide.business.BookDownloadControllerTest.keepHalf;
import static com.calterio.voiceguide.business.BookDownloadControllerTest.serverPackage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calterio.base.common.MfwCommon;
import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.data.request.model.PkgListRequestModel;
import com.calterio.voiceguide.data.response.PkgModelItem;
import com.calterio.voiceguide.db.DbManager;
import com.calterio.voiceguide.morepage.MoreActivity;
import com.calterio.voiceguide.ui.MainTab;
import com.calterio.voiceguide.web.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

/** J3 the Home catalogue and J4 a download started from a Home row; the list's cache-then-network rule. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentForListTest {

	/**
	 * Set by each test through openHome and closed in tearDown. A test that closes it itself must
	 * set it to null.
	 */
	private ActivityController<MainTab> home;

	@After
	public void tearDown() {
		if (home != null) {
			close(home);
		}
		// 韩语 downloaded last would head Home's first tab (installed first, newest first)
		forget("102");
	}

	@Test
	public void homeListsTheGroupsInTabsWithBannersAndSettings() {
		AppTestSupport.phone();
		home = openHome();
		MainTab main = home.get();
		ListView out = (ListView) main.findViewById(R.id.official_package_list_view);
		// Compared as sets so the check does not depend on the row order.
		assertEquals(new HashSet<String>(Arrays.asList("日语", "韩语")), new HashSet<String>(names(out)));
		View row = out.getAdapter().getView(position(out, "日语"), null, out);
		assertTrue(((TextView) row.findViewById(R.id.pkg_size)).getText().toString().contains("12800 下载"));

		ViewPager pages = (ViewPager) main.findViewById(R.id.viewpager);
		// Each type button moves the pager: inner to page 1, theme to page 2, out back to page 0.
		main.findViewById(R.id.type_inner).performClick();
		assertEquals(1, pages.getCurrentItem());
		assertEquals(Arrays.asList("英语"), names((ListView) main.findViewById(R.id.official_package_list_view_more)));
		main.findViewById(R.id.type_theme).performClick();
		assertEquals(2, pages.getCurrentItem());
		// The theme page's list is read only after a short idle, once the switch has let it fill.
		AppTestSupport.idle(100);
		assertEquals(Arrays.asList("日语"), names((ListView) main.findViewById(R.id.official_package_list_view_theme)));
		main.findViewById(R.id.type_out).performClick();
		assertEquals(0, pages.getCurrentItem());

		// the stand-in's two ads; a tap goes through UrlJump to the in-app browser
		AppTestSupport.runUntil("the banners", 10000, () -> main.findViewById(R.id.adPager) != null);
		ViewPager banners = (ViewPager) main.findViewById(R.id.adPager);
		assertEquals(2, banners.getAdapter().getCount());
		// Banner pages are found by their index tag. The first page's click must open
		// WebViewActivity on the index page.
		banners.findViewWithTag(0).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/files/web/index.html"));

		main.findViewById(R.id.official_setting).performClick();
		AppTestSupport.follow(main, MoreActivity.class);
	}

	@Test
	public void aPackageDownloadedFromItsRowOpensItsCategories() throws Exception {
		AppTestSupport.phone();
		forget("102");
		home = openHome();
		MainTab main = home.get();
		ListView out = (ListView) main.findViewById(R.id.official_package_list_view);
		int pos = position(out, "韩语");
		// The state area of the row starts the download. The installed package then opens its grid
		// on its own.
		out.getAdapter().getView(pos, null, out).findViewById(R.id.pkg_state_layout).performClick();
		// Peeking leaves the intent in place, so follow can still check and launch it.
		AppTestSupport.runUntil("the category grid", 20000, () -> shadowOf(main).peekNextStartedActivity() != null);
		AppTestSupport.follow(main, CatPanel.class);
		assertEquals("韩语语言包安装完成", ShadowToast.getTextOfLatestToast());
		assertEquals(3, DbManager.getInstance().getBookDownState("102"));
		assertTrue(new File("/sdcard/mfo/voiceguide/pkg/102/102.json").isFile());
		// A row rebuilt after installing shows the state flag instead of the progress bar.
		View row = out.getAdapter().getView(pos, null, out);
		assertEquals(View.VISIBLE, row.findViewById(R.id.pkg_state_flag).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.download_progressbar).getVisibility());
	}

	/** A failed download shows the fail flag on its row, which can be tapped again. */
	@Test
	public void aFailedDownloadShowsTheFailFlagOnItsRow() {
		AppTestSupport.phone();
		forget("102");
		home = openHome();
		ListView out = (ListView) home.get().findViewById(R.id.official_package_list_view);
		View row = out.getAdapter().getView(position(out, "韩语"), null, out);
		// The row's tag is the list item itself. Giving it an address where nothing answers makes
		// this download fail.
		PkgModelItem item = (PkgModelItem) row.getTag();
		item.setFileAddress("http://127.0.0.1:9/files/pkg/102.zip");
		row.findViewById(R.id.pkg_state_layout).performClick();
		ImageView flag = (ImageView) row.findViewById(R.id.pkg_state_flag);
		// The test waits on the item's state and then checks that the flag on the same row shows
		// the fail drawable.
		AppTestSupport.runUntil("the failure", 20000, () -> ((PkgModelItem) row.getTag()).getDown_state() == 1);
		assertEquals(View.VISIBLE, flag.getVisibility());
		assertEquals(R.drawable.down_state_fail, shadowOf(flag.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aWaitingDownloadShowsOnItsRowTheShareAlreadyOnDisk() throws Exception {
		PkgModelItem pkg = serverPackage("102");
		forget("102");
		// keepHalf leaves part of the package on disk before Home opens, so the click resumes from
		// it.
		long kept = keepHalf(pkg);
		home = openHome();
		MainTab main = home.get();
		ListView out = (ListView) main.findViewById(R.id.official_package_list_view);
		int pos = position(out, "韩语");
		CountDownLatch busy = busyDownloads();
		try {
			out.getAdapter().getView(pos, null, out).findViewById(R.id.pkg_state_layout).performClick();
			AppTestSupport.idle(200);
			View row = out.getAdapter().getView(pos, null, out);
			// For example, 40 of 100 bytes gives "40%" on the row and progress 40 on the bar, with
			// the fraction truncated by integer division.
			int percent = (int) (kept * 100 / pkg.getSize());
			assertEquals(percent + "%", ((TextView) row.findViewById(R.id.pkg_state)).getText().toString());
			assertEquals(percent, ((ProgressBar) row.findViewById(R.id.download_progressbar)).getProgress());
		} finally {
			// Released in finally. The download then completes, and the grid it opens is followed
			// to prove that.
			busy.countDown();
		}
		AppTestSupport.runUntil("the category grid", 20000, () -> shadowOf(main).peekNextStartedActivity() != null);
		AppTestSupport.follow(main, CatPanel.class);
		assertEquals(3, DbManager.getInstance().getBookDownState("102"));
	}

	@Test
	public void theListComesFromTheCacheFirstThenFromTheNetwork() throws Exception {
		String root = AppTestSupport.phone().getRoot();
		String answer;
		// Reads the same list answer the server will give, so it can be compared with the cache at
		// the end.
		try (InputStream in = new URL(root + "pkg_list.php").openStream()) {
			answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String key = new PkgListRequestModel().getCacheKey();
		// Caches a copy that differs only in one renamed package, so the test can tell which
		// source filled the list.
		DbManager.getInstance().saveCache(key, answer.replace("韩语", "韩语（上次）"));

		// offline: what the last answer left in the cache
		Properties config = MfwCommon.getProperties();
		String serverRoot = config.getProperty("server_root");
		// While Home opens, the server root points where nothing answers, so only the cache can
		// fill the list. The old root is restored in finally so later requests reach the server.
		config.setProperty("server_root", "http://127.0.0.1:9/nb/voiceguide/");
		try {
			home = openHome();
			AppTestSupport.idle(1000);
		} finally {
			config.setProperty("server_root", serverRoot);
		}
		ListView out = (ListView) home.get().findViewById(R.id.official_package_list_view);
		assertTrue(names(out).contains("韩语（上次）"));
		assertFalse(names(out).contains("韩语"));
		// Closed here and set to null, so tearDown does not close it a second time.
		close(home);
		home = null;

		// online: the cache first, then the network's answer, which becomes the next cache
		home = openHome();
		ListView fresh = (ListView) home.get().findViewById(R.id.official_package_list_view);
		// The cached name shows first. The list counts as refreshed once the network's original
		// name appears.
		AppTestSupport.runUntil("the network's list", 20000, () -> names(fresh).contains("韩语"));
		// The network answer replaces the edited copy in the cache, exactly as received.
		assertEquals(answer, DbManager.getInstance().getCache(key));
	}

	/** MainTab on Home, once its first list is in. */
	static ActivityController<MainTab> openHome() {
		ActivityController<MainTab> controller = Robolectric.buildActivity(MainTab.class).setup();
		// Waits past both a missing list view and an empty list, so callers always get a filled
		// first page.
		AppTestSupport.runUntil("Home's list", 20000, () -> {
			ListView out = (ListView) controller.get().findViewById(R.id.official_package_list_view);
			return out != null && !names(out).isEmpty();
		});
		return controller;
	}

	/** The tabs are app-wide single fragments: the next MainTab takes them fresh once this one is gone. */
	static void close(ActivityController<MainTab> home) {
		home.get().finish();
		home.pause().stop().destroy();
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// The adapter is checked on every pass, so a list without an adapter yields an empty list
		// instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof PkgModelItem) {
				names.add(((PkgModelItem) list.getAdapter().getItem(i)).getName());
			}
		}
		return names;
	}

	static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Non-package items are skipped. The first package with the name wins, and a missing
			// one fails the test.
			if (item instanceof PkgModelItem && name.equals(((PkgModelItem) item).getName())) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}
}
