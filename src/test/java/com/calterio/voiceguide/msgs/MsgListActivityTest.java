/*
 * Checks the message center from two entry points. The first is More's message row, with one staff
 * message seeded on the server. The first test also checks that viewing the list marks the message
 * read, so More's row falls back to the plain my_msg label once it resumes. The second entry point
 * is a shared link handled by UrlJump, and with no messages the center must show its empty note.
 */
package com.calterio.voiceguide.msgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.jump.UrlJump;
import com.calterio.voiceguide.morepage.MoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ApiServer;

/** J19: the message center. */
@RunWith(RobolectricTestRunner.class)
public class MsgListActivityTest {

	@Test
	public void moresMessageRowListsTheUsersMessagesFromTheServer() {
		ApiServer server = AppTestSupport.phone();
		server.reset();
		// One message after a reset makes the expected unread text "1" plus new_msg.
		server.addStaffMessage("日语包已更新");
		ActivityController<MoreActivity> moreScreen = Robolectric.buildActivity(MoreActivity.class).setup();
		MoreActivity more = moreScreen.get();
		TextView unread = (TextView) more.findViewById(R.id.myMessageLayout);
		AppTestSupport.runUntil("the unread count", 10000,
				() -> ("1" + more.getString(R.string.new_msg)).contentEquals(unread.getText()));
		unread.performClick();
		MsgListActivity center = AppTestSupport.follow(more, MsgListActivity.class);
		ListView list = (ListView) center.findViewById(R.id.msg_list_view);
		// The list loads asynchronously, so runUntil waits until the adapter holds exactly the one
		// message.
		AppTestSupport.runUntil("the messages", 10000, () -> list.getAdapter().getCount() == 1);
		// Passing a null convertView makes the adapter inflate a new row whose text fields can be
		// read.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("日语包已更新", text(row, R.id.msg_item_content_tv));
		assertEquals(center.getString(R.string.msg_list_from_staff), text(row, R.id.msg_item_from_tv));
		// With one message listed, the empty note stays hidden.
		assertEquals(View.GONE, center.findViewById(R.id.msg_list_empty_tv).getVisibility());
		// read: back on More the row reads as it did before any message came
		moreScreen.pause().resume();
		AppTestSupport.runUntil("the row without a count", 10000,
				() -> more.getString(R.string.my_msg).contentEquals(unread.getText()));
	}

	@Test
	public void theSharedMessageLinkOpensTheCenterWhichSaysWhenThereAreNone() {
		ApiServer server = AppTestSupport.phone();
		server.reset();
		// A plain Activity serves as the context UrlJump starts from.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// a type that is no number opens nothing
		UrlJump.parseUrl(from, "http://m.travelguide.example/mobile/public/sharejump.php?type=msg", null);
		assertNull(shadowOf(from).getNextStartedActivity());
		UrlJump.parseUrl(from, "http://m.travelguide.example/mobile/public/sharejump.php?type=6", null);
		MsgListActivity center = AppTestSupport.follow(from, MsgListActivity.class);
		View empty = center.findViewById(R.id.msg_list_empty_tv);
		AppTestSupport.runUntil("the empty note", 10000, () -> empty.getVisibility() == View.VISIBLE);
		// After the reset the server has no messages, so the adapter is empty.
		assertEquals(0, ((ListView) center.findViewById(R.id.msg_list_view)).getAdapter().getCount());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
