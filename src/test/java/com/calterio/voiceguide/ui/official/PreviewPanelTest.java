/*
 * Checks PreviewPanel, which Home opens for a package that is not yet downloaded. It covers sample
 * playback with audio fetched once and then replayed from its cache file, fullscreen, sharing, and
 * the guide and road-book links. It also covers a download started from the preview, a download
 * started on Home and watched from the preview, and a preview opened by package id. openPreview
 * keeps Home in the home field and leaves it stopped. start builds the next started activity from
 * its intent and stops the one it came from. tearDown closes Home and forgets 102.
 */
package com.calterio.voiceguide.ui.official;

import static com.calterio.voiceguide.business.BookDownloadControllerTest.busyDownloads;
import static com.calterio.voiceguide.business.BookDownloadControllerTest.forget;
import static com.calterio.voiceguide.ui.official.HomeFragmentForListTest.close;
import static com.calterio.voiceguide.ui.official.HomeFragmentForListTest.openHome;
import static com.calterio.voiceguide.ui.official.HomeFragmentForListTest.position;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.base.utils.StringUtils;
import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.data.response.PreviewModelItem;
import com.calterio.voiceguide.db.DbManager;
import com.calterio.voiceguide.ui.MainTab;
import com.calterio.voiceguide.utility.audio.MusicPlayback;
import com.calterio.voiceguide.web.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import stubs.server.ApiServer;

/** J5 previewing a package, and J4 a download from the preview. */
@RunWith(RobolectricTestRunner.class)
public class PreviewPanelTest {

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
	public void previewPlaysItsSamplesAndLeadsToShareGuideAndRoadBooks() throws Exception {
		PreviewPanel preview = openPreview().get();
		ListView samples = (ListView) preview.findViewById(R.id.preview_list_view);
		AppTestSupport.runUntil("the samples", 20000, () -> samples.getAdapter() != null);
		// The 韩语 package has five samples.
		assertEquals(5, samples.getAdapter().getCount());
		View row = samples.getAdapter().getView(0, null, samples);
		PreviewModelItem sample = (PreviewModelItem) row.getTag();
		assertEquals("你好", ((TextView) row.findViewById(R.id.list_item_from_tv)).getText().toString());

		// a tap fetches the sample's audio once and plays it; later taps play what was fetched
		File audio = new File("/sdcard/mfo/voiceguide/cache/.hotStatement/" + StringUtils.md5(sample.getUrl()));
		audio.delete();
		samples.performItemClick(row, 0, 0);
		// Clicking a sample opens its hidden controls on the same row.
		assertEquals(View.VISIBLE, row.findViewById(R.id.hide_layout).getVisibility());
		AppTestSupport.runUntil("the sample playing", 20000, () -> playing(audio));
		byte[] kept = "kept".getBytes(StandardCharsets.UTF_8);
		// Replacing the cached file with known bytes, then replaying, shows that the second play
		// uses the cache: the player's source is that file and its bytes are unchanged.
		Files.write(audio.toPath(), kept);
		MusicPlayback.getInstance().close();
		row.findViewById(R.id.play_btn).performClick();
		AppTestSupport.idle(500);
		assertTrue(playing(audio));
		assertArrayEquals(kept, Files.readAllBytes(audio.toPath()));

		row.findViewById(R.id.fullscreen_btn).performClick();
		View fullscreen = preview.findViewById(R.id.fullscreen_layout);
		assertEquals(View.VISIBLE, fullscreen.getVisibility());
		assertEquals(sample.getTo(), ((TextView) fullscreen.findViewById(R.id.fullscreen_fromtv)).getText().toString());
		// Fullscreen also turns the screen to landscape. Back only closes fullscreen and does not
		// finish the preview.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, preview.getRequestedOrientation());
		preview.onBackPressed();
		assertEquals(View.GONE, fullscreen.getVisibility());
		assertFalse(preview.isFinishing());

		row.findViewById(R.id.more_btn).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("分享", shadowOf(share).getTitle().toString());
		// Picks the first entry of the share dialog.
		shadowOf(share).clickOnItem(0);

		preview.findViewById(R.id.official_preview_travelguide_info).performClick();
		assertTrue(started(preview, WebViewActivity.class).getStringExtra("url").endsWith("/files/web/guide.html"));

		// a road book opens in the in-app browser, or in the road-book app once that is installed
		GridView roadbooks = (GridView) preview.findViewById(R.id.recommendRoadbook);
		AppTestSupport.runUntil("road books", 10000, () -> roadbooks.getAdapter() != null);
		assertEquals(1, roadbooks.getAdapter().getCount());
		// Without the road-book app, the road book opens in WebViewActivity on the guide page.
		roadbooks.performItemClick(roadbooks.getAdapter().getView(0, null, roadbooks), 0, 0);
		assertTrue(started(preview, WebViewActivity.class).getStringExtra("url").endsWith("/files/web/guide.html"));
		PackageInfo roadbookApp = new PackageInfo();
		roadbookApp.packageName = "com.calterio.roadbook";
		// Once a package with this name exists in the shadow package manager, the same click sends
		// an ACTION_VIEW intent with the index page as its data.
		shadowOf(preview.getPackageManager()).installPackage(roadbookApp);
		roadbooks.performItemClick(roadbooks.getAdapter().getView(0, null, roadbooks), 0, 0);
		Intent app = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, app.getAction());
		assertTrue(app.getDataString().endsWith("/files/web/index.html"));
	}

	@Test
	public void aPackageDownloadedFromThePreviewOpensItsCategoriesInItsPlace() {
		PreviewPanel preview = openPreview().get();
		TextView download = (TextView) preview.findViewById(R.id.preview_down_bt);
		download.performClick();
		// The button shows the downloading text as soon as it is clicked.
		assertEquals("下载中", download.getText().toString());
		AppTestSupport.runUntil("the category grid", 20000, () -> shadowOf(preview).peekNextStartedActivity() != null);
		started(preview, CatPanel.class);
		// When the download ends, the preview starts the grid and finishes itself, so the grid
		// takes its place.
		assertTrue(preview.isFinishing());
		assertEquals(3, DbManager.getInstance().getBookDownState("102"));
		assertTrue(new File("/sdcard/mfo/voiceguide/pkg/102/102.json").isFile());
	}

	@Test
	public void aDownloadStartedOnHomeAndWatchedInThePreviewOpensOneCategoryGrid() throws Exception {
		AppTestSupport.phone();
		forget("102");
		home = openHome();
		MainTab main = home.get();
		ListView out = (ListView) main.findViewById(R.id.official_package_list_view);
		int pos = position(out, "韩语");
		ActivityController<PreviewPanel> preview;
		CountDownLatch busy = busyDownloads();
		try {
			View row = out.getAdapter().getView(pos, null, out);
			// The download starts from Home's row while the latch holds it, and the same row then
			// opens the preview.
			row.findViewById(R.id.pkg_state_layout).performClick();
			out.performItemClick(row, pos, pos);
			preview = start(home, PreviewPanel.class);
			// The preview picks up the download already running and shows it as in progress.
			assertEquals("下载中", ((TextView) preview.get().findViewById(R.id.preview_down_bt)).getText().toString());
		} finally {
			busy.countDown();
		}
		PreviewPanel watching = preview.get();
		AppTestSupport.runUntil("the category grid", 20000, () -> shadowOf(watching).peekNextStartedActivity() != null);
		// Gives Home time to start a grid of its own, if it would, before checking that only the
		// preview did.
		AppTestSupport.idle(1000);
		started(watching, CatPanel.class);
		assertNull("a second grid", shadowOf(main).getNextStartedActivity());
		assertTrue(watching.isFinishing());
	}

	@Test
	public void aPreviewOpenedByItsPackageIdShowsThatPackage() {
		ActivityController<PreviewPanel> first = openPreview();
		// Opens a second preview by package id 101 on top of the first, with its cover address
		// from the shared test server.
		PreviewPanel.open(first.get(), "101", false, ApiServer.startShared().getBaseUrl() + "/files/img/cover_101.png", "日语", null);
		PreviewPanel preview = start(first, PreviewPanel.class).get();
		assertFalse(preview.isFinishing());
		assertEquals("日语", ((TextView) preview.findViewById(R.id.official_preview_title_text)).getText().toString());
		ListView samples = (ListView) preview.findViewById(R.id.preview_list_view);
		AppTestSupport.runUntil("the samples", 20000, () -> samples.getAdapter() != null);
		View row = samples.getAdapter().getView(0, null, samples);
		// The first sample's target text comes from package 101, not from the 102 preview below
		// it.
		assertEquals("こんにちは", ((TextView) row.findViewById(R.id.list_item_to_tv)).getText().toString());
	}

	/** Home's row of 韩语, not yet downloaded, opens its preview; Home goes to the background. */
	private ActivityController<PreviewPanel> openPreview() {
		AppTestSupport.phone();
		// Forgetting 102 keeps its row undownloaded, so the item click opens the preview rather
		// than the grid.
		forget("102");
		home = openHome();
		ListView out = (ListView) home.get().findViewById(R.id.official_package_list_view);
		int pos = position(out, "韩语");
		out.performItemClick(out.getAdapter().getView(pos, null, out), pos, pos);
		return start(home, PreviewPanel.class);
	}

	/** The activity started last from {@code from}'s screen, started as the system would, {@code from} stopped. */
	private static <T extends Activity> ActivityController<T> start(ActivityController<? extends Activity> from, Class<T> cls) {
		Intent intent = started(from.get(), cls);
		// The previous screen is paused and stopped before the new one is set up, as when it moves
		// to the background.
		from.pause().stop();
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static Intent started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Consumes the next started intent and fails, naming the source activity, if nothing was
		// started.
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static boolean playing(File audio) {
		// True only when a player exists and its data source is this cache file, so playing from
		// any other source does not count.
		return MusicPlayback.getInstance().getPlayer() != null
				&& DataSource.toDataSource(audio.getAbsolutePath()).equals(shadowOf(MusicPlayback.getInstance().getPlayer()).getDataSource());
	}
}
