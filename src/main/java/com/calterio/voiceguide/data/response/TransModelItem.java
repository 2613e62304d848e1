/*
 * Holds the text and speak strings of one translation answer, read once in the constructor.
 */
package com.calterio.voiceguide.data.response;

import com.calterio.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A translation: its text and the URL of its spoken audio (empty when there is none).
 */
public class TransModelItem extends JsonModelItem {
	private String text;
	private String speak;

	public TransModelItem(JSONObject jsonObject) {
		try {
			// A JSONException from super.parseJson is dropped and leaves text and speak null;
			// otherwise optString reads a missing key as "".
			parseJson(jsonObject);
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean parseJson(JSONObject jsonObject) throws JSONException {
		super.parseJson(jsonObject);
		text = jsonObject.optString("text");
		speak = jsonObject.optString("speak");
		return true;
	}

	public String getText() {
		return text;
	}

	public String getSpeak() {
		return speak;
	}
}
