/*
 * Tests for the translation history opened from the Translate tab. The history database is seeded
 * directly, then the panel's order, row playback and edit-mode deletion are checked against that
 * database. The second test plays a saved row through VoiceGuideBusiness while no cache folder
 * exists. tab is set only by the first test, so tearDown closes a MainTab only when one was
 * opened.
 */
package com.calterio.voiceguide.ui.translate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.business.VoiceGuideBusiness;
import com.calterio.voiceguide.db.DBTranslateCache;
import com.calterio.voiceguide.db.TransCacheInfo;
import com.calterio.voiceguide.ui.MainTab;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/** J13: the translation history opened from the Translate tab: list, play a row's audio, delete. */
@RunWith(RobolectricTestRunner.class)
public class TransHistoryPanelTest {

	private ActivityController<MainTab> tab;

	@After
	public void tearDown() {
		if (tab != null) {
			TransFragmentTest.closeTab(tab);
		}
	}

	@Test
	public void historyListsNewestFirstPlaysARowAndDeletesInEditMode() throws Exception {
		AppTestSupport.phone();
		TransFragmentTest.freshInstall();
		DBTranslateCache db = new DBTranslateCache();
		db.createDb();
		// created again on the same object, as a second save would
		db.createDb();
		// The time strings set the order: the larger one is listed first, so 谢谢 becomes row 0 and
		// 你好 row 1.
		save(db, "1700000000001", "你好", "Hello", new byte[] { 1, 2, 3 });
		save(db, "1700000000002", "谢谢", "Thank you", new byte[] { 4, 5, 6 });

		tab = TransFragmentTest.openTranslateTab();
		tab.get().findViewById(R.id.trans_history).performClick();
		TransHistoryPanel panel = AppTestSupport.follow(tab.get(), TransHistoryPanel.class);
		TextView title = (TextView) panel.findViewById(R.id.trans_history_title_text);
		// The title carries the row count in parentheses, and it must follow a deletion.
		assertEquals(panel.getString(R.string.history) + "(2)", title.getText().toString());
		ListView list = (ListView) panel.findViewById(R.id.trans_history_list_view);
		assertEquals("谢谢", text(row(list, 0), R.id.trans_history_list_item_content_from));
		assertEquals("Thank you", text(row(list, 0), R.id.trans_history_list_item_content_to));
		assertEquals("你好", text(row(list, 1), R.id.trans_history_list_item_content_from));

		// Row 1 is 你好; playing it writes its stored bytes 1, 2, 3 into music.cache before the
		// player starts.
		row(list, 1).findViewById(R.id.trans_history_list_item_speak).performClick();
		AppTestSupport.runUntil("the row's audio", 10000, TransFragmentTest::played);
		assertArrayEquals(new byte[] { 1, 2, 3 },
				Files.readAllBytes(Paths.get(TransFragmentTest.CACHE_DIR, "music.cache")));

		// Edit mode hides each row's speak button; deleting row 0 removes 谢谢 from the database and
		// drops the count to 1.
		panel.findViewById(R.id.trans_history_edit).performClick();
		View first = row(list, 0);
		assertEquals(View.GONE, first.findViewById(R.id.trans_history_list_item_speak).getVisibility());
		first.findViewById(R.id.trans_history_list_item_delete).performClick();
		assertEquals(panel.getString(R.string.history) + "(1)", title.getText().toString());
		ArrayList<TransCacheInfo> left = db.queryTransCache();
		assertEquals(1, left.size());
		assertEquals("你好", left.get(0).getContent());
	}

	@Test
	public void aSavedRowPlaysBeforeAnyCacheFolderExists() throws Exception {
		AppTestSupport.phone();
		TransFragmentTest.freshInstall();
		TransCacheInfo info = new TransCacheInfo();
		info.setVoice(new byte[] { 7, 8 });
		// freshInstall removed the cache folder, so playVoice must create it before writing the
		// bytes to music.cache.
		new VoiceGuideBusiness().playVoice(RuntimeEnvironment.getApplication(), info);
		assertArrayEquals(new byte[] { 7, 8 },
				Files.readAllBytes(Paths.get(TransFragmentTest.CACHE_DIR, "music.cache")));
	}

	private static void save(DBTranslateCache db, String time, String content, String result, byte[] voice) {
		TransCacheInfo info = new TransCacheInfo();
		info.setTime(time);
		info.setFromlan("中文");
		info.setTolan("英语");
		info.setContent(content);
		info.setResult(result);
		info.setVoice(voice);
		db.insertTransInfo(info);
	}

	private static View row(ListView list, int position) {
		// getView with a null convertView builds the row from the adapter, independent of what the
		// list has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
