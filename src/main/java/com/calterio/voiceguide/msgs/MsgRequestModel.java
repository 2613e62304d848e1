/*
 * Requests msg_list.php for one message type after a timestamp, and adds each entry of data.list
 * to the inherited item list as a MsgModelItem.
 */
package com.calterio.voiceguide.msgs;

import com.calterio.voiceguide.data.request.model.BaseRequestModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's messages of a type ("feedback" or "all") after a time: items are MsgModelItem.
 */
public class MsgRequestModel extends BaseRequestModel {
	private String mMsgType;
	private int mLastTimestamp;

	public MsgRequestModel(String msgType, int lastTimestamp) {
		mMsgType = msgType;
		mLastTimestamp = lastTimestamp;
	}

	@Override
	protected String getCategoryName() {
		return "msg_list.php";
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("msg_type", mMsgType == null ? "" : mMsgType);
		// The timestamp is sent as a decimal string; both callers shown here pass 0.
		params.put("last_timestamp", String.valueOf(mLastTimestamp));
	}

	@Override
	protected void parseData(JSONObject data) throws JSONException {
		// A missing or non-array "list" adds nothing; getJSONObject throws on an entry that is not
		// an object, which ends the loop with the items read so far already added.
		JSONArray list = data.optJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				mItemList.add(new MsgModelItem(list.getJSONObject(i)));
			}
		}
	}
}
