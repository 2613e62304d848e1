/*
 * Robolectric tests for the phrase page that a CatPanel grid tile opens. They check sub-scene
 * switching and playback, and that favourite stars survive a reopened package. They also check
 * full-screen orientation handling, and copying and sharing a phrase. Every test reaches the page
 * through openScene, so a CatPanel must already be open. openScene taps a tile and then builds the
 * VoicePanel activity that the tap launched. The row helpers find rows by the Statement each row
 * view carries as its tag. They idle the main looper first so that pending list changes are laid
 * out. The helpers are public and static and take either the page or a bare ListView.
 */
package com.calterio.voiceguide.ui.official;

import static com.calterio.voiceguide.ui.official.CatPanelTest.back;
import static com.calterio.voiceguide.ui.official.CatPanelTest.openCatPanel;
import static com.calterio.voiceguide.ui.official.CatPanelTest.start;
import static com.calterio.voiceguide.ui.official.CatPanelTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.business.FavController;
import com.calterio.voiceguide.data.pkgjson.Category;
import com.calterio.voiceguide.data.pkgjson.Statement;
import com.calterio.voiceguide.data.response.PkgModelItem;
import com.calterio.voiceguide.utility.audio.MusicPlayback;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J7 phrases of a scene, J8 favourites, J9 phrase actions. */
@RunWith(RobolectricTestRunner.class)
public class VoicePanelTest {

	@Test
	public void subSceneHeadersSwitchTheListAndARowPlaysItsPhrase() {
		// Tile 1 is the first scene of package 101; its title and two sub-scene headers come from
		// that package's data.
		VoicePanel voice = openScene(openCatPanel("101"), 1).get();
		assertEquals("问候", ((TextView) voice.findViewById(R.id.official_voice_title_text)).getText().toString());
		LinearLayout headers = (LinearLayout) voice.findViewById(R.id.voice_header_layout);
		assertEquals(2, headers.getChildCount());
		assertEquals(Arrays.asList("你好", "早上好", "谢谢"), subjects(voice));
		// The first header's phrases show on opening; clicking the second header replaces the list
		// rather than appending to it.
		headers.getChildAt(1).performClick();
		assertEquals(Arrays.asList("再见", "明天见"), subjects(voice));

		View row = row(voice, "再见");
		// A click both expands the row's hidden action layout and hands the phrase's clip to the
		// shared MusicPlayback player; the expected data source is that phrase's file inside
		// package 101.
		click(voice, row);
		assertEquals(View.VISIBLE, row.findViewById(R.id.hide_layout).getVisibility());
		assertEquals(DataSource.toDataSource("/sdcard/mfo/voiceguide/pkg/101/files/10104.mp3"),
				shadowOf(MusicPlayback.getInstance().getPlayer()).getDataSource());
		View play = row.findViewById(R.id.play_btn);
		// While speaking, the play button's background is a running AnimationDrawable; the wait
		// expects it to be replaced by a plain background once playback ends, within 5 seconds.
		assertTrue(((AnimationDrawable) play.getBackground()).isRunning());
		AppTestSupport.runUntil("the speaking animation to stop", 5000,
				() -> !(play.getBackground() instanceof AnimationDrawable));
	}

	@Test
	public void aStarredPhraseIsListedUnderFavouritesUntilUnstarred() {
		CatPanel cat = openCatPanel("101");
		ActivityController<VoicePanel> scene = openScene(cat, 1);
		for (String subject : Arrays.asList("你好", "早上好")) {
			// Each row is clicked first, which expands it, before its fav button is tapped.
			View row = row(scene.get(), subject);
			click(scene.get(), row);
			row.findViewById(R.id.fav_btn).performClick();
		}
		assertTrue(FavController.getInstance().checkFav("10101"));
		back(scene);
		// Favourites list the later-starred phrase first: 早上好 was starred after 你好, so it is on
		// top.
		assertEquals(Arrays.asList("早上好", "你好"), subjects(openScene(cat, 0).get()));

		// another day: the favourites come back from t_fav; one unstarred on the favourites page
		// shows unstarred in the scene, and unstarring in the scene drops the other
		PkgModelItem pkg = CatPanelTest.installedPackage("101");
		cat = CatPanelTest.reopenCatPanel(pkg);
		back(openScene(cat, 1));
		ActivityController<VoicePanel> favourites = openScene(cat, 0);
		assertEquals(Arrays.asList("早上好", "你好"), subjects(favourites.get()));
		View row = row(favourites.get(), "早上好");
		click(favourites.get(), row);
		row.findViewById(R.id.fav_btn).performClick();
		back(favourites);
		scene = openScene(cat, 1);
		// The row's Statement tag carries the star state, so reading isCollection shows whether
		// the scene picked up the unstar made on the favourites page.
		assertFalse(((Statement) row(scene.get(), "早上好").getTag()).isCollection());
		row = row(scene.get(), "你好");
		click(scene.get(), row);
		row.findViewById(R.id.fav_btn).performClick();
		// With both phrases unstarred, nothing is left starred, so the favourites tile next opens
		// an empty list with its hint.
		assertFalse(FavController.getInstance().checkFav("10101"));
		back(scene);
		VoicePanel empty = openScene(cat, 0).get();
		assertEquals(new ArrayList<String>(), subjects(empty));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_fav_hint).getVisibility());
	}

	@Test
	public void fullScreenKeepsThePageLongPressCopiesAndTheShareDialogSharesAndCopies() {
		ActivityController<VoicePanel> scene = openScene(openCatPanel("101"), 1);
		VoicePanel voice = scene.get();
		View row = row(voice, "你好");
		click(voice, row);
		// Full screen only requests landscape; Robolectric does not rotate by itself, so the
		// turned configuration is fed in by hand.
		row.findViewById(R.id.fullscreen_btn).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, voice.getRequestedOrientation());
		scene.configurationChange(turned(voice, Configuration.ORIENTATION_LANDSCAPE));
		// The same instance after configurationChange means the page took the change without being
		// rebuilt, so its full-screen layout is still in place.
		assertSame("not recreated", voice, scene.get());
		View full = voice.findViewById(R.id.fullscreen_layout);
		assertTrue(full.isShown());
		assertEquals("こんにちは", ((TextView) full.findViewById(R.id.fullscreen_fromtv)).getText().toString());
		// Back while in full screen leaves full screen and asks for portrait instead of finishing
		// the page.
		voice.onBackPressed();
		assertFalse(voice.isFinishing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, voice.getRequestedOrientation());
		scene.configurationChange(turned(voice, Configuration.ORIENTATION_PORTRAIT));
		assertSame("not recreated", voice, scene.get());
		assertFalse(full.isShown());
		assertEquals(Arrays.asList("你好", "早上好", "谢谢"), subjects(voice));

		ListView list = list(voice);
		// The long-click listener is called directly with the row's adapter position; its popup's
		// confirm copies subject and translation joined by one space.
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
		shadowOf(voice.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.copy_confirm).performClick();
		assertEquals("你好 こんにちは", clip(voice));

		// The clipboard is emptied so the later check proves that the share dialog's copy item
		// wrote it again.
		setClip(voice, "");
		row.findViewById(R.id.more_btn).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("分享", shadowOf(share).getTitle().toString());
		// Item 0 shares, and its toast appears only after the looper idles; item 2 is the copy
		// item.
		shadowOf(share).clickOnItem(0);
		AppTestSupport.idle(100);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.more_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("你好 こんにちは", clip(voice));
	}

	@Test
	public void favouritesOpenWhileASceneIsStillAliveAndASceneWithoutSubScenesOpensEmpty() throws Exception {
		CatPanel cat = openCatPanel("101");
		ActivityController<VoicePanel> scene = openScene(cat, 1);
		// The scene is left by back press while its controller is never destroyed, so the
		// favourites tile opens while that page still exists.
		scene.get().onBackPressed();
		VoicePanel favourites = openScene(cat, 0).get();
		assertEquals(cat.getString(R.string.fav), title(favourites));

		// A category with id 9 and only a name has no sub-scenes; start then builds the page that
		// open launched.
		VoicePanel.open(cat, "101", new Category("101", "9", new JSONObject("{\"name\":\"空\"}")), null, null);
		VoicePanel empty = start(cat, VoicePanel.class).get();
		assertEquals("空", title(empty));
		assertEquals(new ArrayList<String>(), subjects(empty));
	}

	// ---- helpers ----

	private static String title(VoicePanel voice) {
		return ((TextView) voice.findViewById(R.id.official_voice_title_text)).getText().toString();
	}

	/** Taps the grid tile (0 favourites, i scene i) and starts the phrase page it opens. */
	public static ActivityController<VoicePanel> openScene(CatPanel cat, int tile) {
		// getView with a null convertView builds a fresh tile from the adapter, so the tap works
		// whether or not the grid has laid out its children.
		GridView grid = (GridView) cat.findViewById(R.id.official_cat_grid_view);
		tap(grid.getAdapter().getView(tile, null, grid));
		ActivityController<VoicePanel> c = start(cat, VoicePanel.class);
		// The idle lets the new page load its phrases before the caller reads the list.
		AppTestSupport.idle(100);
		return c;
	}

	public static ListView list(Activity screen, int id) {
		// The id points at a PullToRefreshListView wrapper; rows live in the ListView it wraps.
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	public static ListView list(VoicePanel voice) {
		return list(voice, R.id.official_voice_list_view);
	}

	public static List<String> subjects(VoicePanel voice) {
		return subjects(list(voice));
	}

	public static View row(VoicePanel voice, String subject) {
		return row(list(voice), subject);
	}

	public static void click(VoicePanel voice, View row) {
		click(list(voice), row);
	}

	/** The phrases the list shows, in order. */
	public static List<String> subjects(ListView list) {
		AppTestSupport.idle(100);
		List<String> shown = new ArrayList<String>();
		// Only laid-out children are read, not the whole adapter, and views without a Statement
		// tag are skipped, so long lists would show only their visible part.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).getTag() instanceof Statement) {
				shown.add(((Statement) list.getChildAt(i).getTag()).getSubject());
			}
		}
		return shown;
	}

	public static View row(ListView list, String subject) {
		AppTestSupport.idle(100);
		for (int i = 0; i < list.getChildCount(); i++) {
			Object tag = list.getChildAt(i).getTag();
			if (tag instanceof Statement && subject.equals(((Statement) tag).getSubject())) {
				return list.getChildAt(i);
			}
		}
		// The test fails with the missing phrase in the message instead of returning null.
		throw new AssertionError("no row " + subject);
	}

	public static void click(ListView list, View row) {
		// performItemClick goes through the list's item-click listener with the row's adapter
		// position and an id of 0.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	static Configuration turned(Activity activity, int orientation) {
		// Width and height are swapped only when the orientation actually changes; e.g. a 360x640
		// portrait turned landscape gives 640x360, while asking for the current orientation
		// returns an unchanged copy.
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		if (config.orientation != orientation) {
			config.orientation = orientation;
			int w = config.screenWidthDp;
			config.screenWidthDp = config.screenHeightDp;
			config.screenHeightDp = w;
		}
		return config;
	}

	static String clip(Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads only the text of the first item of the primary clip, so a clip must have been set
		// first.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	static void setClip(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip label is null; only the text is compared.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}
}
