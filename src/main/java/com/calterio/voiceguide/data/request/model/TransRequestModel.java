/*
 * Sends text, from and to to trans.php and keeps the one translation of the last answer, which is
 * cleared before each parse so the getter reflects only the most recent answer.
 */
package com.calterio.voiceguide.data.request.model;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.voiceguide.data.response.TransModelItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Translates a text between two languages (Language names); the answer is getmItem().
 */
public class TransRequestModel extends BaseRequestModel {
	private String mText;
	private String mFrom;
	private String mTo;
	private TransModelItem mItem;

	public TransRequestModel(String text, String from, String to) {
		mText = text;
		mFrom = from;
		mTo = to;
	}

	@Override
	protected String getCategoryName() {
		return "trans.php";
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		// A null argument is sent as an empty value rather than left out, so the server always
		// gets all three keys.
		params.put("text", mText == null ? "" : mText);
		params.put("from", mFrom == null ? "" : mFrom);
		params.put("to", mTo == null ? "" : mTo);
	}

	@Override
	public void parseJson(String jsonStr, DataRequestTask task) {
		// mItem is set only in parseData, so clearing it here means a parse that never reaches
		// parseData leaves null instead of the previous translation.
		mItem = null;
		super.parseJson(jsonStr, task);
	}

	@Override
	protected void parseData(JSONObject data) throws JSONException {
		mItem = new TransModelItem(data);
	}

	/**
	 * The translation of the last answer; null after an error answer.
	 */
	public TransModelItem getmItem() {
		return mItem;
	}
}
