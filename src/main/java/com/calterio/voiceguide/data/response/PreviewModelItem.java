/*
 * Reads one preview phrase from its JSON object into four strings; the constructor swallows
 * JSONException, so a bad object still yields an instance.
 */
package com.calterio.voiceguide.data.response;

import com.calterio.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sample phrase of a package: source text, translation and the URL of its audio.
 */
public class PreviewModelItem extends JsonModelItem {
	private String id;
	private String from;
	private String to;
	private String url;

	/**
	 * If super.parseJson throws, all four fields stay null; otherwise each is a string, and
	 * optString makes it empty when its key is missing.
	 */
	public PreviewModelItem(JSONObject jsonObject) {
		try {
			parseJson(jsonObject);
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean parseJson(JSONObject jsonObject) throws JSONException {
		super.parseJson(jsonObject);
		id = jsonObject.optString("id");
		from = jsonObject.optString("from");
		to = jsonObject.optString("to");
		url = jsonObject.optString("url");
		return true;
	}

	public String getId() {
		return id;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getUrl() {
		return url;
	}
}
