/*
 * Drives the My tab of MainTab under Robolectric against packages that come from the test server.
 * It checks the update flag, edit mode, long-press deletion, and pausing and resuming a download
 * from a row. Each test first sets up the database and disk through the shared download helpers.
 * It then opens MainTab on the My tab through openMy, which stores the controller in tabs so
 * tearDown can end it.
 */
package com.calterio.voiceguide.ui.my;

import static com.calterio.voiceguide.business.BookDownloadControllerTest.busyDownloads;
import static com.calterio.voiceguide.business.BookDownloadControllerTest.cacheFile;
import static com.calterio.voiceguide.business.BookDownloadControllerTest.forget;
import static com.calterio.voiceguide.business.BookDownloadControllerTest.keepHalf;
import static com.calterio.voiceguide.business.BookDownloadControllerTest.serverPackage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.business.BookDownloadController;
import com.calterio.voiceguide.data.response.PkgModelItem;
import com.calterio.voiceguide.db.DbManager;
import com.calterio.voiceguide.ui.MainTab;
import com.calterio.voiceguide.ui.official.CatPanel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/** J14 My packages, and J4 pausing and resuming a download from the My tab. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

	/**
	 * Set only by openMy. A test that fails before opening leaves it null, which is why tearDown
	 * checks it.
	 */
	private ActivityController<MainTab> tabs;

	@After
	public void tearDown() {
		if (tabs != null) {
			// The activity is finished before its lifecycle is driven down, so it ends as a
			// finishing activity rather than one that is merely stopped.
			tabs.get().finish();
			tabs.pause().stop().destroy();
		}
		// 韩语 downloaded last would head Home's first tab (installed first, newest first)
		forget("102");
	}

	@Test
	public void myPackagesOpenUpdateWhenTheServerHasANewerVersionAndDelete() throws Exception {
		PkgModelItem english = serverPackage("103");
		// Forgetting 103 first makes downloadBook fetch and install it from scratch rather than
		// find an earlier copy.
		forget("103");
		BookDownloadController.getInstance().downloadBook(english);
		AppTestSupport.runUntil("103 installed", 20000, () -> DbManager.getInstance().getBookDownState("103") == 3);
		// The test later checks that the update brings version "3", so recording "1" here makes
		// the server's copy the newer one and puts the update flag on the row.
		setInstalledVersion("103", "1");

		ListView list = openMy();
		int pos = position(list, "英语");
		// A null convertView makes the adapter build a fresh, detached row for the position, so
		// its flag text shows the current state.
		View row = list.getAdapter().getView(pos, null, list);
		assertEquals("有更新", flagText(row));
		list.performItemClick(row, pos, pos);
		AppTestSupport.follow(tabs.get(), CatPanel.class);

		// the update downloads the server's version
		row.findViewById(R.id.my_pkg_item_down_flag_image).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The same detached row is polled, so the download must change its flag text in place
		// without the adapter building a new view.
		AppTestSupport.runUntil("the update", 20000, () -> "已下载".equals(flagText(row)));
		assertEquals(3, DbManager.getInstance().getBookDownState("103"));
		assertEquals("3", DbManager.getInstance().getBookDownInfo("103").getVer());
		// The state can reach 3 before unpacking is done, so the unpacked json file is awaited
		// separately.
		AppTestSupport.runUntil("103 unzipped", 10000, () -> new File("/sdcard/mfo/voiceguide/pkg/103/103.json").isFile());

		Button edit = (Button) tabs.get().findViewById(R.id.my_pkg_edit);
		edit.performClick();
		assertEquals(tabs.get().getString(R.string.complete), edit.getText().toString());
		// A row rebuilt while editing shows the delete control, and its flag text turns into the
		// delete label; the second click on edit leaves edit mode before the long press.
		View editing = list.getAdapter().getView(pos, null, list);
		assertEquals(View.VISIBLE, editing.findViewById(R.id.my_pkg_item_delete).getVisibility());
		assertEquals(tabs.get().getString(R.string.del), flagText(editing));
		edit.performClick();

		// Taken before deleting. For example, 3 rows must become 2, and the count label must read
		// "2".
		int count = list.getAdapter().getCount();
		list.getOnItemLongClickListener().onItemLongClick(list, row, pos, pos);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("英语"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the confirmed deletion time to reach the list and the count label before they are
		// checked.
		AppTestSupport.idle(100);
		assertEquals(count - 1, list.getAdapter().getCount());
		assertEquals(String.valueOf(count - 1), ((TextView) tabs.get().findViewById(R.id.my_pkg_num)).getText().toString());
		AppTestSupport.runUntil("103 deleted", 10000, () -> !new File("/sdcard/mfo/voiceguide/pkg/103/103.json").exists());
		assertEquals(0, DbManager.getInstance().getBookDownState("103"));
	}

	@Test
	public void aPausedDownloadResumesFromMyAndPausesAgainKeepingItsShare() throws Exception {
		PkgModelItem korean = serverPackage("102");
		forget("102");
		long kept = keepHalf(korean);
		// Records 102 in state 1 with the partial file that keepHalf left, which the My row shows
		// as paused with a percentage.
		DbManager.getInstance().saveBookDown(korean, 1);
		// Integer division truncates. For example, 333 bytes kept of 1000 gives "暂停中33%", and 512
		// of 1024 gives "暂停中50%".
		String paused = "暂停中" + (kept * 100 / korean.getSize()) + "%";

		ListView list = openMy();
		View row = list.getAdapter().getView(position(list, "韩语"), null, list);
		assertEquals(paused, flagText(row));
		View flag = row.findViewById(R.id.my_pkg_item_down_flag_image);
		CountDownLatch busy = busyDownloads();
		// busy is counted down in finally, so the latch is released whatever the assertions inside
		// do.
		try {
			// The first click resumes the download, and the database holds state 5 for 102 while
			// the latch is down.
			flag.performClick();
			AppTestSupport.idle(200);
			assertEquals(5, DbManager.getInstance().getBookDownState("102"));
			// The second click pauses it again. The row returns to the same paused text, the state
			// returns to 1, and the cache file keeps exactly kept bytes.
			flag.performClick();
			AppTestSupport.idle(200);
			assertEquals(paused, flagText(row));
			assertEquals(1, DbManager.getInstance().getBookDownState("102"));
			assertEquals(kept, cacheFile("102").length());
			// A third click resumes before the latch is released, so the download then runs to the
			// end.
			flag.performClick();
		} finally {
			busy.countDown();
		}
		AppTestSupport.runUntil("the download", 20000, () -> "已下载".equals(flagText(row)));
		AppTestSupport.runUntil("102 installed", 10000, () -> DbManager.getInstance().getBookDownState("102") == 3);
		assertTrue(new File("/sdcard/mfo/voiceguide/pkg/102/102.json").isFile());
	}

	/** MainTab, switched to the My tab. */
	private ListView openMy() {
		// The phone setup runs before MainTab is built, so the activity is created under it.
		AppTestSupport.phone();
		tabs = Robolectric.buildActivity(MainTab.class).setup();
		tabs.get().findViewById(R.id.main_tab_button_my).performClick();
		// Lets the tab switch and the My list's loading settle before the list is read.
		AppTestSupport.idle(200);
		return (ListView) tabs.get().findViewById(R.id.my_pkg_list);
	}

	/** An older version is the one installed: its t_book_down ver is set lower. */
	private static void setInstalledVersion(String id, String ver) {
		// Opens the app's own database file directly and binds the values as parameters to change
		// the recorded version of one package.
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/sdcard/mfo/voiceguide/.db/db.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
		try {
			db.execSQL("update t_book_down set ver=? where c_id=?", new Object[] {ver, id});
		} finally {
			db.close();
		}
	}

	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every adapter item is cast to PkgModelItem, so this helper assumes the My list holds
			// only packages. The first row with a matching name wins.
			if (name.equals(((PkgModelItem) list.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		// A missing package fails the test with its name rather than returning an invalid
		// position.
		throw new AssertionError("no row " + name);
	}

	private static String flagText(View row) {
		return ((TextView) row.findViewById(R.id.my_pkg_item_down_flag_text)).getText().toString();
	}
}
