/*
 * Holds one message read from a list entry; missing fields fall back to "", false or "0", so a
 * missing timestamp becomes "0".
 */
package com.calterio.voiceguide.msgs;

import com.calterio.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message of the feedback conversation: from the user or from a staff member; timestamp in
 * epoch seconds.
 */
public class MsgModelItem extends JsonModelItem {
	private String msgContent;
	private String staffId;
	private boolean fromUser;
	private String timeStamp;

	public MsgModelItem(JSONObject jsonObject) {
		try {
			parseJson(jsonObject);
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean parseJson(JSONObject jsonObject) throws JSONException {
		super.parseJson(jsonObject);
		msgContent = jsonObject.optString("msg_content");
		staffId = jsonObject.optString("staff_id");
		// optBoolean gives false when from_user is absent, so an unmarked message gets the staff
		// label in MsgListActivity.
		fromUser = jsonObject.optBoolean("from_user");
		// The "0" default applies only when the key is missing; a value that is present is
		// returned as its string form.
		timeStamp = jsonObject.optString("timestamp", "0");
		return true;
	}

	public boolean fromUser() {
		return fromUser;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public String getStaffId() {
		return staffId;
	}

	public String getTimeStamp() {
		return timeStamp;
	}
}
