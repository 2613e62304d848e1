/*
 * Reads one banner's fields from a JSON object.
 */
package com.calterio.voiceguide.advertise;

import com.calterio.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A banner: its image, title and the URL a tap opens.
 */
public class ADsModelItem extends JsonModelItem {
	private String id;
	private String title;
	private String imageUrl;
	private String toUrl;

	/**
	 * A JSONException from parsing is swallowed, leaving any unread fields null.
	 */
	public ADsModelItem(JSONObject jsonObject) {
		try {
			parseJson(jsonObject);
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean parseJson(JSONObject jsonObject) throws JSONException {
		super.parseJson(jsonObject);
		// optString gives "" for a missing key, so parsed fields are never null; the JSON keys img
		// and url fill imageUrl and toUrl.
		id = jsonObject.optString("id");
		title = jsonObject.optString("title");
		imageUrl = jsonObject.optString("img");
		toUrl = jsonObject.optString("url");
		return true;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getToUrl() {
		return toUrl;
	}
}
