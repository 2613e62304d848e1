/*
 * Parses one message of the board from JSON and exposes its fields as strings.
 */
package com.calterio.voiceguide.comments;

import com.calterio.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of a package's message board: keys uname, content, timestamp (epoch seconds).
 */
public class CommentModelItem extends JsonModelItem {

	private String uname;
	private String content;
	private String timestamp;

	public CommentModelItem(JSONObject jsonObject) {
		super();
		// Any exception while parsing is swallowed; fields not yet read stay null.
		try {
			parseJson(jsonObject);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean parseJson(JSONObject jsonObject) throws JSONException {
		super.parseJson(jsonObject);
		uname = jsonObject.optString("uname");
		content = jsonObject.optString("content");
		// A missing timestamp becomes "0", so the list row passes "0" to Long.valueOf instead of
		// an empty string.
		timestamp = jsonObject.optString("timestamp", "0");
		return true;
	}

	public String getUname() {
		return uname;
	}

	public String getContent() {
		return content;
	}

	public String getTimeStamp() {
		return timestamp;
	}
}
