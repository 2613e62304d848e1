/*
 * Tests FeedBackActivity, opened from MoreActivity, which exchanges messages with the local API
 * server and keeps the conversation in the cache under CACHE_KEY. A sent message is echoed in the
 * list at once, and the conversation fetched afterwards fills the cache shown on the next opening.
 * A cached history is displayed without asking the server, oldest at the top, and empty text is
 * refused. freshUser resets the server and blanks the cache before every test.
 */
package com.calterio.voiceguide.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.db.DbManager;
import com.calterio.voiceguide.morepage.MoreActivity;
import com.calterio.voiceguide.msgs.MsgRequestModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

/** J16: feedback, opened from More. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	/**
	 * The key is derived once from the same model type and arguments the screen uses for its
	 * conversation.
	 */
	private static final String CACHE_KEY = new MsgRequestModel("feedback", 0).getCacheKey();

	@Test
	public void aSentMessageIsKeptAndTheConversationShowsNextTime() {
		ApiServer server = freshUser();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		FeedBackActivity feedback = openFeedback(more);
		AppTestSupport.idle(500);
		// With the cache blank and the server empty, the list starts empty.
		assertEquals(0, rows(feedback).getCount());

		EditText box = (EditText) feedback.findViewById(R.id.feedback_et);
		box.setText("希望增加泰语包");
		feedback.findViewById(R.id.feedback_btn).performClick();
		// The sent message appears on the right side, and the input box is cleared.
		AppTestSupport.runUntil("the message echoed", 10000, () -> rows(feedback).getCount() == 1);
		assertEquals("", box.getText().toString());
		assertEquals("希望增加泰语包", server.getMessages().get(0).get("msg_content"));
		assertEquals("希望增加泰语包", row(feedback, 0, R.id.feedback_right_content_tv));

		// 500 ms later MsgRequestController fetches the conversation into the cache
		AppTestSupport.runUntil("the conversation cached", 10000, () -> {
			String cached = DbManager.getInstance().getCache(CACHE_KEY);
			// A blank entry, as freshUser leaves it, does not count as cached.
			return cached != null && !cached.isEmpty();
		});
		// Reopening from the same More screen makes the new screen read the conversation from the
		// cache.
		FeedBackActivity again = openFeedback(more);
		AppTestSupport.runUntil("the history", 10000, () -> rows(again).getCount() == 2);
		assertEquals("希望增加泰语包", row(again, 0, R.id.feedback_right_content_tv));
		// Position 1 is the server's reply, drawn on the left side.
		assertEquals("感谢你的反馈，我们会尽快处理。", row(again, 1, R.id.feedback_left_content_tv));
	}

	@Test
	public void theHistoryIsTheCacheShownWithTheNewestAtTheBottom() {
		ApiServer server = freshUser();
		// The reply, timestamp 1700000100, comes first in the JSON and the user's message,
		// 1700000000, second. The screen shows them reversed, with the newest at the bottom.
		DbManager.getInstance().saveCache(CACHE_KEY, "{\"ret\":1,\"message\":\"\",\"data\":{\"list\":["
				+ "{\"msg_content\":\"已修复\",\"staff_id\":\"1\",\"from_user\":false,\"timestamp\":\"1700000100\"},"
				+ "{\"msg_content\":\"发音有误\",\"staff_id\":\"\",\"from_user\":true,\"timestamp\":\"1700000000\"}]}}");
		FeedBackActivity feedback = openFeedback(Robolectric.buildActivity(MoreActivity.class).setup().get());
		AppTestSupport.runUntil("the cached history", 10000, () -> rows(feedback).getCount() == 2);
		assertEquals("发音有误", row(feedback, 0, R.id.feedback_right_content_tv));
		assertEquals("已修复", row(feedback, 1, R.id.feedback_left_content_tv));
		// The cache alone filled the list: no message reached the server.
		assertTrue("the server was not asked", server.getMessages().isEmpty());
	}

	@Test
	public void emptyTextIsRefused() {
		ApiServer server = freshUser();
		FeedBackActivity feedback = openFeedback(Robolectric.buildActivity(MoreActivity.class).setup().get());
		feedback.findViewById(R.id.feedback_btn).performClick();
		AppTestSupport.idle(1000);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertTrue(server.getMessages().isEmpty());
		assertEquals(0, rows(feedback).getCount());
	}

	/** A user who never sent feedback: no messages on the server, none cached. */
	private static ApiServer freshUser() {
		ApiServer server = AppTestSupport.phone();
		server.reset();
		// Saves an empty string rather than removing the entry, so the screen finds no history.
		DbManager.getInstance().saveCache(CACHE_KEY, "");
		return server;
	}

	private static FeedBackActivity openFeedback(MoreActivity more) {
		more.findViewById(R.id.more_feedback_layout).performClick();
		return AppTestSupport.follow(more, FeedBackActivity.class);
	}

	/** The screen's own adapter (the pull-to-refresh list wraps it with its loading headers). */
	private static ListAdapter rows(FeedBackActivity feedback) {
		ListView list = ((PullToRefreshListView) feedback.findViewById(R.id.feedback_list_view)).getRefreshableView();
		// The refreshable view wraps the adapter in a HeaderViewListAdapter, so the screen's own
		// adapter is unwrapped to count only messages.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The text of a row as the list draws it; the other side of the row is hidden. */
	private static String row(FeedBackActivity feedback, int position, int textId) {
		View row = rows(feedback).getView(position, null, null);
		TextView text = (TextView) row.findViewById(textId);
		// Fails if this side of the row is hidden, which would mean the message was drawn on the
		// other side.
		assertEquals(View.VISIBLE, ((View) text.getParent()).getVisibility());
		return text.getText().toString();
	}
}
