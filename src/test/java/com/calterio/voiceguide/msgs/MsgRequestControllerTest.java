/*
 * Sends feedback through RequestController to the ApiServer. It then checks that
 * MsgRequestController's unread count matches the server's, and that requesting messages fills the
 * DbManager cache FeedBackActivity reads. The cached conversation is parsed back with a
 * MsgRequestModel to find the user's own message.
 */
package com.calterio.voiceguide.msgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.JsonModelItem;
import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.data.request.RequestController;
import com.calterio.voiceguide.db.DbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import stubs.server.ApiServer;

/**
 * Feedback against the API server stand-in: a message sent, the unread count of the staff's
 * reply, and the conversation fetched into the cache that FeedBackActivity reads.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgRequestControllerTest {

	@Test
	public void feedbackIsSentCountedAndCachedForTheFeedbackScreen() throws Exception {
		ApiServer server = AppTestSupport.phone();
		server.reset();
		// Deleting the database file makes the cache start empty, so the cache poll below only
		// succeeds after the new fetch.
		new File("/sdcard/mfo/voiceguide/.db/db.sqlite").delete();

		final DataRequestTask[] sent = new DataRequestTask[1];
		SubmitMsgRequestModel submit = new SubmitMsgRequestModel("离线包下载很快", "");
		// The handler runs on the main looper and keeps the task only when msg.what is 2; other
		// messages are ignored. The one-element array lets the lambdas below read the result.
		RequestController.requestData(submit, RequestController.REQUESTTYPE_HTTP, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					sent[0] = (DataRequestTask) msg.obj;
				}
			}
		});
		AppTestSupport.runUntil("the submit answer", 20000, () -> sent[0] != null);
		// The raw response is decoded as UTF-8 and parsed by the model itself. The model's error
		// text becomes the assertion message.
		submit.parseJson(new String(sent[0].getResponse(), "UTF-8"), sent[0]);
		assertFalse(submit.getErrorMsg(), submit.hasError());

		// The reply counted by the server must show up in the controller's unread number, and that
		// number must be above zero.
		assertEquals(server.getUnreadCount(), MsgRequestController.getInstance().getUnreadMessageNum());
		assertTrue(server.getUnreadCount() > 0);

		// The cache key of a ("feedback", 0) model is the one polled here and read back below.
		final String key = new MsgRequestModel("feedback", 0).getCacheKey();
		MsgRequestController.getInstance().requestMsg("all");
		AppTestSupport.runUntil("the feedback cache", 20000, () -> DbManager.getInstance().getCache(key) != null);

		MsgRequestModel cached = new MsgRequestModel("feedback", 0);
		DataRequestTask cacheTask = cached.makeCacheRequestTask();
		cacheTask.setRequestType(2);
		cached.parseJson(DbManager.getInstance().getCache(key), cacheTask);
		ArrayList<JsonModelItem> list = cached.getModelItemList();
		boolean mine = false;
		for (JsonModelItem item : list) {
			MsgModelItem msg = (MsgModelItem) item;
			// parseLong throws, and so fails the test, if any timestamp is not a whole number.
			Long.parseLong(msg.getTimeStamp());
			mine |= msg.fromUser() && msg.getMsgContent().equals("离线包下载很快");
		}
		// At least two items are expected in the conversation, and one of them must be the user's
		// own message with the text sent above.
		assertTrue(list.size() >= 2);
		assertTrue(mine);
	}
}
