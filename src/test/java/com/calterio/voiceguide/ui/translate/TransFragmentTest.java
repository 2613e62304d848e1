/*
 * Robolectric tests for MainTab's Translate tab. setUp wipes the cache folder, the history
 * database and the saved pickers, then opens a fresh MainTab on that tab; tearDown finishes and
 * destroys it. The tests type or dictate text and press submit or speak. They then wait for the
 * result text or for the TransProgressDialog to close. After that they check the files under
 * CACHE_DIR, the history rows and the MusicPlayback player. ApiServer is a shared server that
 * answers translation and audio requests. One test stops it and restarts it in a finally block so
 * that later tests still reach it.
 */
package com.calterio.voiceguide.ui.translate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.db.DBTranslateCache;
import com.calterio.voiceguide.db.TransCacheInfo;
import com.calterio.voiceguide.search.SearchActivity;
import com.calterio.voiceguide.ui.MainTab;
import com.calterio.voiceguide.ui.widget.TransProgressDialog;
import com.calterio.voiceguide.utility.audio.MusicPlayback;
import com.iflytek.cloud.ui.RecognizerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.stream.Stream;

import stubs.server.ApiServer;

/** J12: MainTab's Translate tab against the API server stand-in; its saving, error and refusal rules. */
@RunWith(RobolectricTestRunner.class)
public class TransFragmentTest {

	/**
	 * Fixed paths on the device storage that the app writes; freshInstall deletes both before
	 * every test.
	 */
	static final String CACHE_DIR = "/sdcard/mfo/voiceguide/cache";
	static final String HISTORY_DB = "/sdcard/mfo/voiceguide/translatecache";

	private ActivityController<MainTab> controller;
	private MainTab main;

	@Before
	public void setUp() throws IOException {
		AppTestSupport.phone();
		freshInstall();
		controller = openTranslateTab();
		main = controller.get();
	}

	/**
	 * The tabs are app-wide single fragments: the next MainTab takes them fresh once this one has
	 * finished (a MainTab destroyed without finishing would hand its view state on).
	 */
	@After
	public void tearDown() {
		closeTab(controller);
	}

	@Test
	public void heardSentenceIsTranslatedSpokenCopiedAndSaved() throws Exception {
		Spinner from = (Spinner) main.findViewById(R.id.translate_main_from);
		Spinner to = (Spinner) main.findViewById(R.id.translate_main_to);
		assertEquals("中文", from.getSelectedItem());
		assertEquals("英语", to.getSelectedItem());
		// The swap button exchanges the two pickers and stores their indices in app_setting: 英语 is
		// stored as 3 and 中文 as 0.
		main.findViewById(R.id.translate_main_alter).performClick();
		AppTestSupport.idle(200);
		assertEquals("英语", from.getSelectedItem());
		assertEquals("中文", to.getSelectedItem());
		SharedPreferences pre = main.getSharedPreferences("app_setting", 0);
		assertEquals(3, pre.getInt("transFrom", -1));
		assertEquals(0, pre.getInt("transTo", -1));

		// Preloads the text the recognizer dialog will hand back when the speak button opens it.
		RecognizerDialog.setSpokenText("Hello");
		main.findViewById(R.id.speak_write).performClick();
		AppTestSupport.idle(200);
		assertEquals("Hello", ((EditText) main.findViewById(R.id.trans_text)).getText().toString());
		TextView result = translate(null);
		assertEquals("你好", result.getText().toString());

		View speak = main.findViewById(R.id.trans_speak);
		assertEquals(View.VISIBLE, speak.getVisibility());
		speak.performClick();
		// The expected audio is the server's data file; after speaking, the same bytes must sit in
		// trans.cache and music.cache and in the saved row.
		byte[] mp3 = Files.readAllBytes(Paths.get("stubs/server/data/pkg/103/files/10301.mp3"));
		waitForProgress("the speech");
		assertTrue(played());
		assertArrayEquals(mp3, Files.readAllBytes(Paths.get(CACHE_DIR, "trans.cache")));
		assertArrayEquals(mp3, Files.readAllBytes(Paths.get(CACHE_DIR, "music.cache")));

		// History is read after the speech, so the row is checked with its fetched audio in place.
		ArrayList<TransCacheInfo> saved = history();
		assertEquals(1, saved.size());
		assertEquals("Hello", saved.get(0).getContent());
		assertEquals("你好", saved.get(0).getResult());
		assertEquals("英语", saved.get(0).getFromlan());
		assertEquals("中文", saved.get(0).getTolan());
		assertArrayEquals(mp3, saved.get(0).getVoice());

		// A long click opens the copy popup, and its confirm puts just the result text on the
		// clipboard.
		result.performLongClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.copy_confirm).performClick();
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("你好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** Each translation is its own history row, and each keeps the audio fetched for it (§8 #7). */
	@Test
	public void repeatedSentenceKeepsItsAudioInEveryRow() throws Exception {
		// Each pass translates the same sentence again and must add a row, giving 1 and then 2,
		// never a single updated row.
		for (int i = 0; i < 2; i++) {
			assertEquals("Thank you", translate("谢谢").getText().toString());
			int rows = i + 1;
			main.findViewById(R.id.trans_speak).performClick();
			waitForProgress("the speech");
			assertEquals(rows, history().size());
		}
		ArrayList<TransCacheInfo> saved = history();
		assertEquals(2, saved.size());
		for (TransCacheInfo row : saved) {
			assertEquals("谢谢", row.getContent());
			assertNotNull("row " + row.getTime() + " lost its audio", row.getVoice());
		}
	}

	/** Audio that cannot be fetched (the network went away) leaves the last translation's audio unplayed and unsaved. */
	@Test
	public void audioNotFetchedIsNotTakenFromTheLastTranslation() throws Exception {
		assertEquals("Hello", translate("你好").getText().toString());
		main.findViewById(R.id.trans_speak).performClick();
		waitForProgress("the speech");
		assertEquals("Thank you", translate("谢谢").getText().toString());
		// The player is closed first so that played() can only be true if this attempt plays; the
		// server is then stopped to make the audio fetch fail.
		MusicPlayback.getInstance().close();
		ApiServer.startShared().stop();
		try {
			main.findViewById(R.id.trans_speak).performClick();
			waitForProgress("the failed speech");
		} finally {
			ApiServer.startShared();
		}
		assertFalse(played());
		ArrayList<TransCacheInfo> saved = history();
		assertEquals(2, saved.size());
		for (TransCacheInfo row : saved) {
			// Only the row for 你好 keeps audio: its voice is non-null exactly when its content is
			// 你好, and the content serves as the failure message.
			assertEquals(row.getContent(), "你好".equals(row.getContent()), row.getVoice() != null);
		}
	}

	@Test
	public void unknownSentenceGetsTheErrorAnswerAndNothingIsSaved() {
		((EditText) main.findViewById(R.id.trans_text)).setText("这句话服务器里没有");
		main.findViewById(R.id.trans_submit).performClick();
		waitForProgress("the answer");
		// An unanswered sentence leaves the result empty and the speak button hidden, and not even
		// the history database file gets created.
		assertEquals("", ((TextView) main.findViewById(R.id.trans_result)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.trans_speak).getVisibility());
		assertFalse(new File(HISTORY_DB).exists());
	}

	@Test
	public void emptyTextAndNoNetworkAreRefused() {
		// Empty text is refused with a toast before any progress dialog is shown.
		main.findViewById(R.id.trans_submit).performClick();
		assertEquals(main.getString(R.string.notranstext), ShadowToast.getTextOfLatestToast());
		assertNull(progressDialog());

		((EditText) main.findViewById(R.id.trans_text)).setText("你好");
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected Wi-Fi network makes the tab refuse with the no-network toast; the later
		// idle checks that no late answer fills the result.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		main.findViewById(R.id.trans_submit).performClick();
		assertEquals(main.getString(R.string.noNetwork), ShadowToast.getTextOfLatestToast());
		assertNull(progressDialog());
		AppTestSupport.idle(500);
		assertEquals("", ((TextView) main.findViewById(R.id.trans_result)).getText().toString());
	}

	/** After the search screen built its own progress dialog, the tab's dialog still shows its own text (§8 #9). */
	@Test
	public void progressDialogKeepsItsTextAfterTheSearchScreen() {
		// The search screen is opened and built first, so it creates its own progress dialog
		// before the tab builds one.
		SearchActivity.open(main, "101", null, null);
		AppTestSupport.follow(main, SearchActivity.class);
		((EditText) main.findViewById(R.id.trans_text)).setText("你好");
		main.findViewById(R.id.trans_submit).performClick();
		Dialog progress = progressDialog();
		assertTrue(progress.isShowing());
		assertEquals(main.getString(R.string.transing),
				((TextView) progress.findViewById(R.id.loading_tipText)).getText().toString());
		waitForProgress("the answer");
	}

	/** Types (when text is given) and sends; returns trans_result once it shows the answer. */
	private TextView translate(String text) {
		if (text != null) {
			((EditText) main.findViewById(R.id.trans_text)).setText(text);
		}
		main.findViewById(R.id.trans_submit).performClick();
		TextView result = (TextView) main.findViewById(R.id.trans_result);
		// Waits up to 20 seconds for any non-empty result, so the caller compares the text only
		// after the answer arrives.
		AppTestSupport.runUntil("the translation", 20000, () -> result.getText().length() > 0);
		return result;
	}

	private static void waitForProgress(String what) {
		// Fails at once when no progress dialog was shown, and otherwise runs the looper until it
		// is dismissed.
		Dialog progress = progressDialog();
		assertNotNull("no progress dialog for " + what, progress);
		AppTestSupport.runUntil(what, 20000, () -> !progress.isShowing());
	}

	static ActivityController<MainTab> openTranslateTab() {
		// setup runs the activity through create, start and resume; the radio button then switches
		// to the Translate tab, and the idle lets the tab settle.
		ActivityController<MainTab> controller = Robolectric.buildActivity(MainTab.class).setup();
		((RadioButton) controller.get().findViewById(R.id.main_tab_button_trans)).performClick();
		AppTestSupport.idle(200);
		return controller;
	}

	static void closeTab(ActivityController<MainTab> controller) {
		controller.get().finish();
		controller.pause().stop().destroy();
	}

	/** A fresh install: no cache folder, no translation history, no saved pickers yet. */
	static void freshInstall() throws IOException {
		if (new File(CACHE_DIR).exists()) {
			try (Stream<Path> files = Files.walk(Paths.get(CACHE_DIR))) {
				// Reverse path order deletes files before their folders, since a folder must be
				// empty before it can be deleted.
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		new File(HISTORY_DB).delete();
		// commit writes synchronously, so the MainTab opened next reads the cleared pickers.
		RuntimeEnvironment.getApplication().getSharedPreferences("app_setting", 0).edit().clear().commit();
	}

	/** The app's player was given the clip and started it. */
	static boolean played() {
		// No player means nothing was ever handed a clip.
		if (MusicPlayback.getInstance().getPlayer() == null) {
			return false;
		}
		ShadowMediaPlayer.State state = shadowOf(MusicPlayback.getInstance().getPlayer()).getState();
		// PLAYBACK_COMPLETED also counts, because a short clip may already have finished by the
		// time this is checked.
		return state == ShadowMediaPlayer.State.STARTED || state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
	}

	private static ArrayList<TransCacheInfo> history() {
		// With no database file there is no history, and the database is not opened at all.
		if (!new File(HISTORY_DB).exists()) {
			return new ArrayList<TransCacheInfo>();
		}
		return new DBTranslateCache().queryTransCache();
	}

	private static Dialog progressDialog() {
		Dialog found = null;
		// Keeps the last TransProgressDialog in the shown list, so the most recent one is returned
		// even if earlier ones are there too.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof TransProgressDialog) {
				found = d;
			}
		}
		return found;
	}
}
