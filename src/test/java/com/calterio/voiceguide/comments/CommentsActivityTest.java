/*
 * Tests package 101's message board, opened from its category grid and backed by the local API
 * server. It checks that the board lists the server's one seed message and that posting adds the
 * new message to both the list and the server. It also checks that an empty post gets a toast and
 * never reaches the server.
 */
package com.calterio.voiceguide.comments;

import static com.calterio.voiceguide.ui.official.CatPanelTest.openCatPanel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.ui.official.CatPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

/** J20: a package's message board, opened from its category grid. */
@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

	@Test
	public void theGridsBoardListsThePackagesMessagesAndPostsOne() {
		CommentsActivity board = openBoard();
		ListView list = (ListView) board.findViewById(R.id.comments_list_view);
		// The list fills asynchronously, so the test waits for the single seed message.
		AppTestSupport.runUntil("the board", 10000, () -> list.getAdapter().getCount() == 1);
		assertEquals("发音很清楚，很实用", content(list, 0));

		((EditText) board.findViewById(R.id.comments_et)).setText("机场的句子很有用");
		board.findViewById(R.id.comments_send_btn).performClick();
		// The posted message appears at position 0, above the seed message.
		AppTestSupport.runUntil("the post listed", 10000, () -> list.getAdapter().getCount() == 2);
		assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
		assertEquals("机场的句子很有用", content(list, 0));
		// A successful post clears the input box.
		assertEquals("", ((EditText) board.findViewById(R.id.comments_et)).getText().toString());
		assertEquals("机场的句子很有用", AppTestSupport.phone().getComments("101").get(0).get("content"));
	}

	@Test
	public void anEmptyPostIsRefused() {
		CommentsActivity board = openBoard();
		board.findViewById(R.id.comments_send_btn).performClick();
		AppTestSupport.idle(1000);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// Still only the seed message, and the screen stays open.
		assertEquals(1, AppTestSupport.phone().getComments("101").size());
		assertFalse(board.isFinishing());
	}

	/** Package 101's category grid, then its message board, with only the seed message on the server. */
	private static CommentsActivity openBoard() {
		CatPanel cat = openCatPanel("101");
		ApiServer server = AppTestSupport.phone();
		// The reset must come before the board opens, or it could load messages left by another
		// test.
		server.reset();
		cat.findViewById(R.id.comment_tv).performClick();
		return AppTestSupport.follow(cat, CommentsActivity.class);
	}

	private static String content(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row to read from.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.comments_item_content_tv)).getText().toString();
	}
}
