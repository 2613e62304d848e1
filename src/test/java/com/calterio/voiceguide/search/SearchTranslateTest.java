/*
 * Installs language package 101 through the real download path, opens search from the category
 * panel, and types a query. It checks the online-translation offer, then checks that the progress
 * dialog closes when the server cannot be reached. Next it checks the translated text from the
 * ApiServer, and that pressing play writes the audio to both cache files and starts MusicPlayback.
 * install owns the download and waits for it to finish, so the test only proceeds once the package
 * is ready.
 */
package com.calterio.voiceguide.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calterio.base.common.MfwCommon;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.JsonModelItem;
import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.business.BookDownloadController;
import com.calterio.voiceguide.business.VoiceGuideBusiness;
import com.calterio.voiceguide.data.request.RequestController;
import com.calterio.voiceguide.data.request.model.PkgListRequestModel;
import com.calterio.voiceguide.data.response.PkgModelItem;
import com.calterio.voiceguide.data.response.PkgTypeDataModelItem;
import com.calterio.voiceguide.db.DbManager;
import com.calterio.voiceguide.ui.official.CatPanel;
import com.calterio.voiceguide.utility.audio.MusicPlayback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/** J11's online-translation panel: searching a language package offers the query's translation and its audio. */
@RunWith(RobolectricTestRunner.class)
public class SearchTranslateTest {

	@Test
	public void languagePackageSearchTranslatesTheQueryAndPlaysIt() throws Exception {
		AppTestSupport.phone();
		// The package data is loaded from the item install returns, so the category panel has a
		// language package to search.
		new VoiceGuideBusiness().getPkgData(install("101"));
		File speech = new File("/sdcard/mfo/voiceguide/cache/trans.cache");
		File played = new File("/sdcard/mfo/voiceguide/cache/music.cache");
		// Both cache files are deleted so that their later existence shows they were written
		// during this test.
		speech.delete();
		played.delete();
		CatPanel cat = Robolectric.buildActivity(CatPanel.class).setup().get();
		cat.findViewById(R.id.top_search_btn).performClick();
		SearchActivity search = AppTestSupport.follow(cat, SearchActivity.class);

		((EditText) search.findViewById(R.id.top_et)).setText("你好");
		TextView offer = (TextView) search.findViewById(R.id.search_trans_from_tv);
		assertTrue(offer.isShown());
		// The offer label wraps the typed query.
		assertEquals("在线翻译“你好”", offer.getText().toString());
		// the server out of reach: the failed request takes its progress dialog away
		Properties config = MfwCommon.getProperties();
		String root = config.getProperty("server_root");
		// server_root is pointed at an address nothing answers, so the next request fails. The
		// finally block restores the old value even when an assertion fails, so the later requests
		// and other tests use the real server.
		config.setProperty("server_root", "http://127.0.0.1:9/nb/voiceguide/");
		try {
			offer.performClick();
			// The progress dialog shows as soon as the click happens, and must close once the
			// request fails.
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			AppTestSupport.runUntil("the progress dialog gone", 20000, () -> !progress.isShowing());
		} finally {
			config.setProperty("server_root", root);
		}
		// With the real root restored, the same offer is clicked again and must return the
		// translation.
		offer.performClick();
		TextView result = (TextView) search.findViewById(R.id.search_trans_to_tv);
		AppTestSupport.runUntil("the translation", 20000, () -> result.getText().length() > 0);
		assertEquals("こんにちは", result.getText().toString());
		assertEquals("你好", ((TextView) search.findViewById(R.id.search_trans_from_tv_result)).getText().toString());

		View play = search.findViewById(R.id.search_trans_play_btn);
		assertTrue(play.isShown());
		play.performClick();
		// The audio file appearing is the signal that the audio has been fetched. The extra 100 ms
		// idle lets the player reach STARTED.
		AppTestSupport.runUntil("the audio", 20000, () -> played.exists());
		AppTestSupport.idle(100);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(MusicPlayback.getInstance().getPlayer()).getState());
		// The translation cache and the playback cache must both hold exactly the bytes of the
		// server's 10101.mp3.
		byte[] mp3 = Files.readAllBytes(Paths.get("stubs/server/data/pkg/101/files/10101.mp3"));
		assertArrayEquals(mp3, Files.readAllBytes(speech.toPath()));
		assertArrayEquals(mp3, Files.readAllBytes(played.toPath()));
	}

	/** Downloads and unpacks the package as the app does, from the server's list. */
	private static PkgModelItem install(String id) throws Exception {
		// Fetches the package list over HTTP. The handler takes any msg.what from 2 to 4 as the
		// end of the request, and the response is parsed whichever of those arrived. It deletes
		// and then downloads the package whose lanId matches, waits up to 30 s for DbManager to
		// report state 3, and throws AssertionError if the list has no such package.
		final PkgListRequestModel model = new PkgListRequestModel();
		final DataRequestTask[] done = new DataRequestTask[1];
		RequestController.requestData(model, RequestController.REQUESTTYPE_HTTP, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what >= 2 && msg.what <= 4) {
					done[0] = (DataRequestTask) msg.obj;
				}
			}
		});
		AppTestSupport.runUntil("the package list", 20000, () -> done[0] != null);
		model.parseJson(new String(done[0].getResponse(), "UTF-8"), done[0]);
		for (JsonModelItem group : model.getModelItemList()) {
			for (Object item : ((PkgTypeDataModelItem) group).getPkgList()) {
				PkgModelItem pkg = (PkgModelItem) item;
				if (id.equals(pkg.getLanId())) {
					BookDownloadController.getInstance().deleteBook(pkg);
					BookDownloadController.getInstance().downloadBook(pkg);
					AppTestSupport.runUntil("package " + id + " installed", 30000,
							() -> DbManager.getInstance().getBookDownState(id) == 3);
					return pkg;
				}
			}
		}
		throw new AssertionError("no package " + id + " on the server");
	}
}
