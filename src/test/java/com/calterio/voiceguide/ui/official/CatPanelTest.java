/*
 * Checks the category grid (CatPanel) of an installed package and provides helpers that other
 * package-screen tests reuse. installedPackage fetches the package list through RequestController
 * and downloads the package only when it is not already installed. openCatPanel then clears the
 * package's favourites and opens the grid from a fresh MainTab. start and back drive activities
 * the way the system would. The two grid tests rely on package 101 having its own tile icons and
 * 103 falling back to built-in ones.
 */
package com.calterio.voiceguide.ui.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.JsonModelItem;
import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.business.BookDownloadController;
import com.calterio.voiceguide.business.FavController;
import com.calterio.voiceguide.business.VoiceGuideBusiness;
import com.calterio.voiceguide.comments.CommentsActivity;
import com.calterio.voiceguide.data.pkgjson.Statement;
import com.calterio.voiceguide.data.request.RequestController;
import com.calterio.voiceguide.data.request.model.PkgListRequestModel;
import com.calterio.voiceguide.data.response.PkgModelItem;
import com.calterio.voiceguide.data.response.PkgTypeDataModelItem;
import com.calterio.voiceguide.db.DbManager;
import com.calterio.voiceguide.search.SearchActivity;
import com.calterio.voiceguide.ui.MainTab;
import com.calterio.voiceguide.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** J6: the category grid of an installed package. */
@RunWith(RobolectricTestRunner.class)
public class CatPanelTest {

	/**
	 * Root of the unpacked packages. An installed package id has its json at PKG + id + "/" + id +
	 * ".json".
	 */
	private static final String PKG = "/sdcard/mfo/voiceguide/pkg/";

	@Test
	public void gridShowsScenesFavouritesSearchBoardGuideAndRoadBooks() {
		CatPanel cat = openCatPanel("101");
		GridView grid = (GridView) cat.findViewById(R.id.official_cat_grid_view);
		// Four tiles: favourites at index 0, then the package's scenes.
		assertEquals(4, grid.getAdapter().getCount());
		View fav = grid.getAdapter().getView(0, null, grid);
		assertEquals(cat.getString(R.string.fav), text(fav));
		View greet = grid.getAdapter().getView(1, null, grid);
		assertEquals("问候", text(greet));
		// The package's own icon, decoded from its unpacked images folder. sameAs compares the
		// pixels of the two bitmaps.
		Bitmap hd = BitmapFactory.decodeFile(PKG + "101/images/1_logo_iphone_new_.png");
		assertTrue("the package's own icon", icon(greet).sameAs(hd));

		// road books of the package, opened in the in-app browser (no road-book app here)
		GridView roadbooks = (GridView) cat.findViewById(R.id.recommendRoadbook);
		// The road books arrive asynchronously, and the grid has no adapter until they do.
		AppTestSupport.runUntil("road books", 10000, () -> roadbooks.getAdapter() != null);
		assertEquals(View.VISIBLE, cat.findViewById(R.id.recommendRoadbookLayout).getVisibility());
		assertEquals(2, roadbooks.getAdapter().getCount());
		roadbooks.performItemClick(roadbooks.getAdapter().getView(0, null, roadbooks), 0, 0);
		// Each started call takes the next started intent, so it checks the activity opened by the
		// click just before it.
		assertTrue(started(cat, WebViewActivity.class).getStringExtra("url").endsWith("/files/web/guide.html"));

		cat.findViewById(R.id.official_cat_travelguide_info).performClick();
		assertTrue(started(cat, WebViewActivity.class).getStringExtra("url").endsWith("/files/web/guide.html"));
		cat.findViewById(R.id.comment_tv).performClick();
		// The comments and search screens get the package id, though under different extra keys.
		assertEquals("101", started(cat, CommentsActivity.class).getStringExtra("pkg_id"));
		cat.findViewById(R.id.top_search_btn).performClick();
		assertEquals("101", started(cat, SearchActivity.class).getStringExtra("pkgId"));

		// The favourites tile is sent raw touch events, and follow asserts that a VoicePanel was
		// started and launches it.
		tap(fav);
		VoicePanel favourites = AppTestSupport.follow(cat, VoicePanel.class);
		assertEquals(cat.getString(R.string.fav),
				((TextView) favourites.findViewById(R.id.official_voice_title_text)).getText().toString());
	}

	@Test
	public void withoutItsOwnIconsASceneTakesTheBuiltInIconOfItsName() {
		CatPanel cat = openCatPanel("103");
		GridView grid = (GridView) cat.findViewById(R.id.official_cat_grid_view);
		View greet = grid.getAdapter().getView(1, null, grid);
		View traffic = grid.getAdapter().getView(2, null, grid);
		assertEquals("交通", text(traffic));
		// Package 103 has no icons of its own, so each scene takes the drawable chosen by its
		// name. The last check proves the two fallbacks differ, not that one default icon is
		// reused.
		assertTrue(icon(greet).sameAs(BitmapFactory.decodeResource(cat.getResources(), R.drawable.cat_icon_wenhou)));
		assertTrue(icon(traffic).sameAs(BitmapFactory.decodeResource(cat.getResources(), R.drawable.cat_icon_jiaotong)));
		assertFalse(icon(greet).sameAs(icon(traffic)));
	}

	// ---- helpers shared by the package screens' tests ----

	/**
	 * Installs the package (downloaded as the app does) unless it is installed already, drops its
	 * favourites, and opens its category grid.
	 */
	public static CatPanel openCatPanel(String id) {
		PkgModelItem pkg = installedPackage(id);
		// Removes any favourites earlier tests left, so the grid starts with none.
		for (Statement s : FavController.getInstance().favList(id)) {
			FavController.getInstance().deleteFav(s);
		}
		return reopenCatPanel(pkg);
	}

	/** Opens the package's category grid from MainTab the way Home and My do. */
	public static CatPanel reopenCatPanel(PkgModelItem pkg) {
		// as when every phrase page of earlier tests has been closed (VoicePanel.onDestroy)
		VoicePanel.mCat = null;
		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		// The list item is turned by getPkgData into the data CatPanel.open takes. follow then
		// checks that the grid was started and launches it.
		CatPanel.open(main, new VoiceGuideBusiness().getPkgData(pkg), null);
		return AppTestSupport.follow(main, CatPanel.class);
	}

	/** Starts, as the system would, the activity that {@code from} started last; returns its controller. */
	public static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
		// Building the activity from the recorded intent carries its extras, which the new
		// activity reads in setup.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The user presses Back and the activity goes away. */
	public static void back(ActivityController<? extends Activity> controller) {
		controller.get().onBackPressed();
		// Back must finish the activity before its lifecycle is driven to destroy.
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
	}

	public static PkgModelItem installedPackage(final String id) {
		// The phone setup runs first, so the request goes out under it.
		AppTestSupport.phone();
		final PkgListRequestModel model = new PkgListRequestModel();
		// A one-element array, so both the anonymous handler and the polling lambda can reach the
		// finished task.
		final DataRequestTask[] done = new DataRequestTask[1];
		RequestController.requestData(model, RequestController.REQUESTTYPE_HTTP, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only a message with what 2 carries the finished task; every other message is
				// ignored.
				if (msg.what == 2) {
					done[0] = (DataRequestTask) msg.obj;
				}
			}
		});
		// The handler runs on the main looper, so the result appears only while runUntil keeps
		// that looper going.
		AppTestSupport.runUntil("package list", 20000, () -> done[0] != null);
		// The raw response is decoded as UTF-8 and parsed into the same model the request used.
		model.parseJson(new String(done[0].getResponse(), java.nio.charset.StandardCharsets.UTF_8), done[0]);
		PkgModelItem pkg = null;
		for (JsonModelItem group : model.getModelItemList()) {
			for (JsonModelItem item : ((PkgTypeDataModelItem) group).getPkgList()) {
				// Packages are matched by getLanId across every group. If the id appears more than
				// once, the last match is kept.
				if (id.equals(((PkgModelItem) item).getLanId())) {
					pkg = (PkgModelItem) item;
				}
			}
		}
		assertNotNull("package " + id, pkg);
		// Either a state other than 3 or a missing json file triggers a fresh download. Both must
		// hold before the wait ends.
		if (DbManager.getInstance().getBookDownState(id) != 3 || !new File(PKG + id + "/" + id + ".json").isFile()) {
			BookDownloadController.getInstance().downloadBook(pkg);
			AppTestSupport.runUntil("package " + id + " installed", 30000,
					() -> DbManager.getInstance().getBookDownState(id) == 3 && new File(PKG + id + "/" + id + ".json").isFile());
		}
		// The returned item is marked as installed, whatever state the server list gave it.
		pkg.setDown_state(3);
		return pkg;
	}

	/** A finger down and up on the view. */
	public static void tap(View v) {
		// Both events share this down time. The up event comes 50 ms later at the same point (1,
		// 1).
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static Intent started(CatPanel cat, Class<?> cls) {
		Intent intent = shadowOf(cat).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(View tile) {
		return ((TextView) tile.findViewById(R.id.official_cat_grid_item_text)).getText().toString();
	}

	private static Bitmap icon(View tile) {
		// Assumes the tile's icon is a BitmapDrawable; any other drawable type fails the cast.
		return ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.official_cat_grid_item_icon)).getDrawable()).getBitmap();
	}
}
