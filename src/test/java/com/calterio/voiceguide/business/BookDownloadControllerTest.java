/*
 * Tests BookDownloadController against the local API server in three cases: a queued download that
 * ends unzipped in its folder, a paused download that resumes from its partial archive, and an
 * install that fails and reports only a failure event. The static helpers below are also used by
 * other download tests. serverPackage fetches a package from the server's list, and forget clears
 * its t_book_down state, folder and cached archive. cacheFile finds the archive the app downloads
 * into, and busyDownloads occupies the engine's workers so that a new download stays queued. The
 * controller singleton, the database and the files on /sdcard are shared between tests, so every
 * test starts by calling forget.
 */
package com.calterio.voiceguide.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.engine.DataRequestTask.HttpRequestTask;
import com.calterio.base.utils.FileUtils;
import com.calterio.base.utils.StringUtils;
import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.data.db.newdb.ModelPkgDown;
import com.calterio.voiceguide.data.response.PkgModelItem;
import com.calterio.voiceguide.db.DbManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.server.ApiServer;

/** The download rules J4 rests on: the states kept in t_book_down, pause, and resume of a partial file. */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadControllerTest {

	/**
	 * Root of the unpacked packages: package 103 lands in /sdcard/mfo/voiceguide/pkg/103/.
	 */
	public static final String PKG = "/sdcard/mfo/voiceguide/pkg/";

	@Test
	public void aDownloadWaitsInTheQueueThenIsUnzippedIntoItsFolder() throws Exception {
		PkgModelItem pkg = serverPackage("103");
		forget("103");
		// Only records a what that differs from the last one recorded, so a run of repeated events
		// is collapsed to one entry.
		final List<Integer> events = new ArrayList<Integer>();
		BookDownloadController.getInstance().addObserver("103", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (events.isEmpty() || events.get(events.size() - 1) != msg.what) {
					events.add(msg.what);
				}
			}
		});
		// With every worker taken, the download can only wait in the queue, which keeps
		// DOWN_STATE_ADD visible to the asserts. The finally releases the workers even if an
		// assert fails; otherwise they would stay blocked for up to 60 seconds.
		CountDownLatch busy = busyDownloads();
		try {
			BookDownloadController.getInstance().downloadBook(pkg);
			AppTestSupport.idle(200);
			assertEquals(ModelPkgDown.DOWN_STATE_ADD, DbManager.getInstance().getBookDownState("103"));
			assertTrue(BookDownloadController.getInstance().isDownloading(pkg));
		} finally {
			busy.countDown();
		}
		// Counting down the latch above frees the queue, so the download now runs; the state must
		// reach complete within 20 seconds.
		AppTestSupport.runUntil("103 installed", 20000, () -> DbManager.getInstance().getBookDownState("103") == ModelPkgDown.DOWN_STATE_COMPLETE);
		// The unzip-start event races the unzip thread, which drops the observers when it ends: with
		// an archive this small it may come too late to be seen.
		events.remove(Integer.valueOf(BookDownloadController.REQUEST_START_UNZIP));
		// The observed events in order, with repeats collapsed by the handler above.
		assertEquals(Arrays.asList(1, 6, 2), events);
		assertTrue(new File(PKG + "103/103.json").isFile());
		assertTrue(new File(PKG + "103/files/10301.mp3").isFile());
		assertFalse("the archive goes once unzipped", cacheFile("103").exists());
		assertFalse(BookDownloadController.getInstance().isDownloading(pkg));
	}

	@Test
	public void aPausedDownloadKeepsItsPartialFileAndResumesFromIt() throws Exception {
		PkgModelItem pkg = serverPackage("103");
		forget("103");
		// Half the archive is on disk from a download paused earlier. Its first entry is renamed in
		// those kept bytes only, so the package shows that name only if the download goes on from
		// them instead of starting over.
		byte[] zip = get(pkg.getFileAddress());
		// Integer division: an archive of 1001 bytes keeps 500.
		byte[] half = Arrays.copyOf(zip, zip.length / 2);
		// ISO-8859-1 maps every byte to exactly one char and back, and the new name is as long as
		// the old one, so only those bytes change and the length stays the same.
		String kept = new String(half, StandardCharsets.ISO_8859_1).replace("103/103.json", "103/103.jsoN");
		half = kept.getBytes(StandardCharsets.ISO_8859_1);
		write(cacheFile("103"), half);
		// Gives the package a t_book_down row, as the earlier paused download would have left.
		DbManager.getInstance().saveBookDown(pkg, 1);

		CountDownLatch busy = busyDownloads();
		try {
			BookDownloadController.getInstance().downloadBook(pkg);
			AppTestSupport.idle(200);
			assertEquals(ModelPkgDown.DOWN_STATE_ADD, DbManager.getInstance().getBookDownState("103"));
			// Removing the task while it is still queued must record a pause, and the next assert
			// checks that the kept bytes are neither truncated nor deleted.
			BookDownloadController.getInstance().removeBookTask(pkg);
			AppTestSupport.idle(200);
			assertEquals(ModelPkgDown.DOWN_STATE_PAUSE, DbManager.getInstance().getBookDownState("103"));
			assertEquals(half.length, cacheFile("103").length());
		} finally {
			busy.countDown();
		}
		// The workers are free again, so this download runs at once and continues from the kept
		// half.
		BookDownloadController.getInstance().downloadBook(pkg);
		AppTestSupport.runUntil("103 installed", 20000, () -> DbManager.getInstance().getBookDownState("103") == ModelPkgDown.DOWN_STATE_COMPLETE);
		assertTrue("unzipped from the kept bytes", new File(PKG + "103/103.jsoN").isFile());
		// A file from the rest of the archive, so the remaining bytes were appended after the kept
		// half.
		assertTrue(new File(PKG + "103/files/10304.mp3").isFile());
		// Removes the package unpacked from the altered archive so that later tests start clean.
		forget("103");
	}

	@Test
	public void anInstallThatFailsIsReportedAsAFailureOnly() throws Exception {
		PkgModelItem pkg = serverPackage("103");
		forget("103");
		// Creates the controller singleton before the install is driven directly.
		BookDownloadController.getInstance();
		// the downloaded archive of a package that brings no scene images
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// The archive holds only the package JSON and no files folder.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("103/103.json"));
			out.write(Files.readAllBytes(Paths.get("stubs/server/data/pkg/103/103.json")));
		}
		write(cacheFile("103"), zip.toByteArray());
		// Marks the package as downloading, the state an install starts from after a download.
		DbManager.getInstance().saveBookDown(pkg, ModelPkgDown.DOWN_STATE_DOWNLOADING);
		// A finished HTTP task with the package as its tag, carried in msg.obj the way a completed
		// download is handed to installPkg.
		HttpRequestTask task = new HttpRequestTask();
		task.setTag(pkg);
		Message msg = new Message();
		msg.obj = task;
		final List<Integer> events = new ArrayList<Integer>();
		ArrayList<Handler> handlers = new ArrayList<Handler>();
		handlers.add(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				events.add(m.what);
			}
		});

		PackageInstallController.getInstance().installPkg(msg, handlers);
		// Waits for the first event, then idles 500 ms more so that any later event would also
		// arrive before the list is checked.
		AppTestSupport.runUntil("the install's end", 20000, () -> !events.isEmpty());
		AppTestSupport.idle(500);
		assertEquals(Arrays.asList(3), events);
		// A failed install must not leave the package marked complete.
		assertNotEquals(ModelPkgDown.DOWN_STATE_COMPLETE, DbManager.getInstance().getBookDownState("103"));
		forget("103");
	}

	// ---- helpers for the download tests of Home, Preview and My ----

	/** The package as the stand-in lists it. */
	public static PkgModelItem serverPackage(String id) throws Exception {
		ApiServer server = AppTestSupport.phone();
		// Fetches the whole list and walks every group's pkg_list, matching on the "id" field.
		String answer = new String(get(server.getRoot() + "pkg_list.php"), StandardCharsets.UTF_8);
		JSONArray groups = new JSONObject(answer).getJSONObject("data").getJSONArray("list");
		for (int g = 0; g < groups.length(); g++) {
			JSONArray pkgs = groups.getJSONObject(g).getJSONArray("pkg_list");
			for (int i = 0; i < pkgs.length(); i++) {
				if (id.equals(pkgs.getJSONObject(i).optString("id"))) {
					return new PkgModelItem(pkgs.getJSONObject(i));
				}
			}
		}
		// Fails the test and names the missing id.
		throw new AssertionError("no package " + id);
	}

	/** The package is not on the phone: not downloaded (state 0, as a delete leaves it), no folder, no archive. */
	public static void forget(String id) {
		// Opens the app's database file directly, outside DbManager, and closes it in the finally.
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/sdcard/mfo/voiceguide/.db/db.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
		try {
			// Only changes an existing row: for a package that was never saved the update matches
			// nothing and the row stays absent.
			db.execSQL("update t_book_down set down_state=? where c_id=?", new Object[] {0, id});
		} finally {
			db.close();
		}
		// Empties the folder first, since File.delete only removes an empty directory. Each delete
		// simply returns false when there is nothing to remove.
		FileUtils.deleteFileOrFolderContent(new File(PKG + id));
		new File(PKG + id).delete();
		cacheFile(id).delete();
	}

	/** Where the app keeps the package's archive while it downloads. */
	public static File cacheFile(String id) {
		// The file name is the MD5 of the full download URL, so it depends on the shared server's
		// base URL and port. A different server address gives a different file.
		String url = ApiServer.startShared().getBaseUrl() + "/files/pkg/" + id + ".zip";
		return new File("/sdcard/mfo/voiceguide/cache/" + StringUtils.md5(url));
	}

	/** Half the package's archive left on disk, as a download paused half-way leaves it; returns its length. */
	public static long keepHalf(PkgModelItem pkg) throws IOException {
		byte[] zip = get(pkg.getFileAddress());
		// The cache file is named from getLanId, which must therefore equal the id in the file
		// address.
		write(cacheFile(pkg.getLanId()), Arrays.copyOf(zip, zip.length / 2));
		return zip.length / 2;
	}

	/**
	 * Keeps the engine's three file-download workers busy, as three long downloads would, so the
	 * next download waits in the queue until the returned latch is counted down.
	 */
	public static CountDownLatch busyDownloads() throws InterruptedException {
		// release is held by the caller; running reaches zero once all three tasks are inside
		// deal.
		final CountDownLatch release = new CountDownLatch(1);
		final CountDownLatch running = new CountDownLatch(3);
		for (int i = 0; i < 3; i++) {
			DataRequestTask task = new DataRequestTask() {
				@Override
				public void deal() {
					// Counts down before blocking, so the caller knows this worker is taken.
					running.countDown();
					try {
						// The 60-second bound frees the worker even if the caller never counts
						// down.
						release.await(60, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						// Restores the interrupt flag that await cleared.
						Thread.currentThread().interrupt();
					}
					// Reports completion so the engine hands the worker to the next queued
					// download.
					mTaskListener.onRequestComplete(this);
				}
			};
			task.setUrl("busy-download-" + i);
			DataRequestEngine.getInstance().requestHttpFile(task, null);
		}
		// If the engine ran fewer than three tasks at once, running would never reach zero and
		// this would fail after 10 seconds.
		assertTrue(running.await(10, TimeUnit.SECONDS));
		return release;
	}

	static byte[] get(String url) throws IOException {
		// Reads the whole response into memory, which suits archives as small as these.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static void write(File file, byte[] bytes) throws IOException {
		// Creates the cache directory when no download has made it yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
	}
}
