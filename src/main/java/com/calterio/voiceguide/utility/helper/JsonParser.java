package com.calterio.voiceguide.utility.helper;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Joins the first candidate word of every segment of an iFlytek dictation result, i.e.
	 * ws[i].cw[0].w. Text that does not parse gives what was joined so far.
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
		}
		return ret.toString();
	}
}
