/*
 * A process-wide singleton with two message calls. requestMsg posts a MsgRequestModel through
 * RequestController with mHandler as the reply target, so the answer is parsed on the main looper
 * and what it holds stays in the model. getUnreadMessageNum instead runs the task of an
 * UnreadRequestModel inline and reads "num" straight from the response bytes, without going
 * through the handler.
 */
package com.calterio.voiceguide.msgs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.engine.DataRequestTask.DataRequestTaskListener;
import com.calterio.base.engine.DataRequestTask.HttpRequestTask;
import com.calterio.voiceguide.data.request.RequestController;
import com.calterio.voiceguide.data.request.model.BaseRequestModel;

import org.json.JSONObject;

/**
 * Fetches the user's messages into the cache that FeedBackActivity shows, and asks for the number
 * of unread staff messages.
 */
public class MsgRequestController {

	private static MsgRequestController mInstance;

	/** Parses each answer on the main thread; parsing a network answer stores it in the cache. */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Failures, cancels and any message whose obj is not a task are ignored, so nothing is
			// reported back to the caller of requestMsg.
			if (msg.what == DataRequestEngine.REQUEST_SUCCESS && msg.obj instanceof DataRequestTask) {
				DataRequestTask task = (DataRequestTask) msg.obj;
				try {
					// Parse errors are swallowed; the caller gets no signal either way.
					task.getModel().parseJson(new String(task.getResponse(), "UTF-8"), task);
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Synchronized so that two threads asking at once cannot create two instances.
	 */
	public static synchronized MsgRequestController getInstance() {
		if (mInstance == null) {
			mInstance = new MsgRequestController();
		}
		return mInstance;
	}

	/**
	 * Refreshes the feedback conversation from the server. The answer is stored under the cache key
	 * of MsgRequestModel("feedback", 0), the one FeedBackActivity reads; msgType names what the
	 * caller wants refreshed, and every caller's messages live in that conversation.
	 */
	public void requestMsg(String msgType) {
		RequestController.requestData(new MsgRequestModel("feedback", 0), RequestController.REQUESTTYPE_HTTP, mHandler);
	}

	/**
	 * Asks msg_unread.php on the calling thread (a worker); 0 when the server cannot be asked.
	 */
	public int getUnreadMessageNum() {
		UnreadRequestModel model = new UnreadRequestModel();
		HttpRequestTask task = model.makeRequestTask();
		// Every callback does nothing; the result is read from the task after deal() returns, not
		// through the listener.
		task.setTaskListener(new DataRequestTaskListener() {
			public void onRequestAdded(DataRequestTask t) {
			}

			public void onRequestComplete(DataRequestTask t) {
			}

			public void onRequestException(DataRequestTask t) {
			}

			public void onRequestCanceled(DataRequestTask t) {
			}

			public void onRequestProgress(DataRequestTask t, int a, int b) {
			}

			public void onResponseProgress(DataRequestTask t, int a, int b) {
			}
		});
		task.deal();
		byte[] response = task.getResponse();
		// A null response, meaning no answer arrived, counts as 0 unread.
		if (response == null) {
			return 0;
		}
		try {
			// A failure while decoding or reading the answer also gives 0, so callers cannot tell
			// "no unread messages" from "could not ask".
			return model.readNum(new String(response, "UTF-8"));
		} catch (Exception e) {
			return 0;
		}
	}

	private static class UnreadRequestModel extends BaseRequestModel {
		@Override
		protected String getCategoryName() {
			return "msg_unread.php";
		}

		int readNum(String json) {
			JSONObject data = getJSONObjectData(json);
			// A null from getJSONObjectData or a missing "num" both give 0; for example, data
			// {"num":3} gives 3.
			return data == null ? 0 : data.optInt("num");
		}
	}
}
