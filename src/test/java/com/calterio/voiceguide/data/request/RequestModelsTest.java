/*
 * Runs the request models through RequestController against the local API server and parses their
 * answers. request posts a model and waits on the main looper for a success, failure or cancel
 * message. parse decodes the task's response bytes as UTF-8 into the model. setUp deletes the
 * database file, so each test starts with no cache, no downloads and no saved packages; the
 * package test reads its package from the fresh list.
 */
package com.calterio.voiceguide.data.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.JsonModelItem;
import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.business.BookDownloadController;
import com.calterio.voiceguide.business.VoiceGuideBusiness;
import com.calterio.voiceguide.corret.CorrectRequestModel;
import com.calterio.voiceguide.data.pkgjson.VoiceArchive;
import com.calterio.voiceguide.data.request.model.BaseRequestModel;
import com.calterio.voiceguide.data.request.model.PkgListRequestModel;
import com.calterio.voiceguide.data.response.PkgModelItem;
import com.calterio.voiceguide.data.response.PkgTypeDataModelItem;
import com.calterio.voiceguide.db.DbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/**
 * The request models against the API server stand-in: answers from the network and then from the
 * cache, a package download into /sdcard/mfo/voiceguide/pkg, a correction and an error answer.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestModelsTest {

	private static final String DB_FILE = "/sdcard/mfo/voiceguide/.db/db.sqlite";

	@Before
	public void setUp() {
		// Sets up the phone before the database file is removed.
		AppTestSupport.phone();
		// a fresh copy of the asset database for every test
		new File(DB_FILE).delete();
	}

	/** What a request ended with: the task and the handler's what (2 success, 3 failure, 4 cancel). */
	private static final class Outcome {
		DataRequestTask task;
		int what;
	}

	private static Outcome request(BaseRequestModel model, int requestType) {
		final Outcome outcome = new Outcome();
		// Progress messages outside 2 to 4 are ignored; only the final outcome is kept.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what >= 2 && msg.what <= 4) {
					outcome.what = msg.what;
					outcome.task = (DataRequestTask) msg.obj;
				}
			}
		};
		RequestController.requestData(model, requestType, handler);
		AppTestSupport.runUntil(model.getClass().getSimpleName() + " type " + requestType, 20000,
				() -> outcome.task != null);
		return outcome;
	}

	private static void parse(BaseRequestModel model, Outcome outcome) throws Exception {
		model.parseJson(new String(outcome.task.getResponse(), "UTF-8"), outcome.task);
	}

	private static PkgModelItem firstPackage(ArrayList<JsonModelItem> groups) {
		// The first package of the second group, index 1; the cast holds because every group is a
		// PkgTypeDataModelItem.
		return (PkgModelItem) ((PkgTypeDataModelItem) groups.get(1)).getPkgList().get(0);
	}

	@Test
	public void pkgListComesFromTheServerAndThenFromTheCache() throws Exception {
		PkgListRequestModel model = new PkgListRequestModel();
		Outcome http = request(model, RequestController.REQUESTTYPE_HTTP);
		assertEquals(2, http.what);
		parse(model, http);
		assertFalse(model.getErrorMsg(), model.hasError());
		ArrayList<JsonModelItem> groups = model.getModelItemList();
		// The message shows the actual count when there are too few groups.
		assertTrue("at least 3 groups, got " + groups.size(), groups.size() >= 3);
		for (JsonModelItem group : groups) {
			assertTrue(group instanceof PkgTypeDataModelItem);
		}
		PkgModelItem pkg = firstPackage(groups);
		assertFalse(pkg.getName().isEmpty());
		// The package's archive comes from the local server on the loopback address.
		assertTrue(pkg.getFileAddress(), pkg.getFileAddress().startsWith("http://127.0.0.1:"));

		// parsing again replaces the list instead of adding to it
		parse(model, http);
		assertEquals(groups.size(), model.getModelItemList().size());
		// The successful parse saved the answer under the model's cache key, which the cache
		// request below reads.
		assertNotNull(DbManager.getInstance().getCache(model.getCacheKey()));

		PkgListRequestModel cachedModel = new PkgListRequestModel();
		Outcome cache = request(cachedModel, RequestController.REQUESTTYPE_CACHE);
		assertEquals(2, cache.what);
		// The task itself records that its answer came from the cache.
		assertEquals(2, cache.task.getRequestType());
		parse(cachedModel, cache);
		assertFalse(cachedModel.hasError());
		assertEquals(groups.size(), cachedModel.getModelItemList().size());
		assertEquals(pkg.getLanId(), firstPackage(cachedModel.getModelItemList()).getLanId());
	}

	@Test
	public void cacheRequestWithoutCacheFails() {
		Outcome cache = request(new PkgListRequestModel(), RequestController.REQUESTTYPE_CACHE);
		// setUp removed the database, so there is no cached answer and the request ends in
		// failure.
		assertEquals(3, cache.what);
	}

	@Test
	public void packageDownloadsUnzipsAndReadsBack() throws Exception {
		PkgListRequestModel model = new PkgListRequestModel();
		Outcome http = request(model, RequestController.REQUESTTYPE_HTTP);
		parse(model, http);
		final PkgModelItem pkg = firstPackage(model.getModelItemList());
		final String id = pkg.getLanId();
		File folder = new File("/sdcard/mfo/voiceguide/pkg/" + id);
		// Deleting first makes the folder check valid even if an earlier run left the package.
		BookDownloadController.getInstance().deleteBook(pkg);
		assertFalse(folder.exists());

		final ArrayList<Integer> events = new ArrayList<Integer>();
		BookDownloadController.getInstance().addObserver(id, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				events.add(msg.what);
			}
		});
		BookDownloadController.getInstance().downloadBook(pkg);
		AppTestSupport.runUntil("package " + id + " installed", 30000,
				() -> DbManager.getInstance().getBookDownState(id) == 3 && events.contains(2));
		assertTrue(new File(folder, id + ".json").isFile());
		assertTrue(new File(folder, "files").isDirectory());

		VoiceArchive archive = new VoiceGuideBusiness().getPkgData(pkg);
		assertEquals(id, archive.getId());
		assertFalse(archive.getListOfCategory().isEmpty());
		assertFalse(archive.getListOfCategory().get(0).getListOfSubCategory().isEmpty());

		ArrayList<PkgModelItem> mine = DbManager.getInstance().getMyBooks();
		// Exactly one saved package, because setUp started from a fresh database.
		assertEquals(1, mine.size());
		assertEquals(id, mine.get(0).getLanId());
		assertEquals(3, mine.get(0).getDown_state());
	}

	@Test
	public void correctionIsAnswered() throws Exception {
		// A correction with non-empty text, which the server accepts.
		CorrectRequestModel model = new CorrectRequestModel("1", "1", "2", "Hello", "你好", "译文有误");
		Outcome http = request(model, RequestController.REQUESTTYPE_HTTP);
		assertEquals(2, http.what);
		parse(model, http);
		assertFalse(model.getErrorMsg(), model.hasError());
	}

	@Test
	public void errorAnswerIsReportedByHasError() throws Exception {
		// Empty correction text makes the server send an error answer, which still arrives as a
		// success message.
		CorrectRequestModel model = new CorrectRequestModel("1", "1", "2", "Hello", "你好", "");
		Outcome http = request(model, RequestController.REQUESTTYPE_HTTP);
		assertEquals(2, http.what);
		parse(model, http);
		assertTrue(model.hasError());
		assertFalse(model.getErrorMsg().isEmpty());
		// an error answer is not cached
		assertEquals(null, DbManager.getInstance().getCache(model.getCacheKey()));
	}
}
