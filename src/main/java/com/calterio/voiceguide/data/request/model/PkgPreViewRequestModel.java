/*
 * Fetches the sample phrases of one package, one PreviewModelItem per entry of data.list.
 */
package com.calterio.voiceguide.data.request.model;

import com.calterio.voiceguide.data.response.PreviewModelItem;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A package's sample phrases: items are PreviewModelItem.
 */
public class PkgPreViewRequestModel extends BaseRequestModel {
	private String mPkgId;

	public PkgPreViewRequestModel(String pkgId) {
		mPkgId = pkgId;
	}

	@Override
	protected String getCategoryName() {
		return "pkg_preview.php";
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		// A null id is sent as an empty value, so every such model shares the cache key
		// pkg_preview.php?pkg_id=.
		params.put("pkg_id", mPkgId == null ? "" : mPkgId);
	}

	@Override
	protected void parseData(JSONObject data) throws JSONException {
		JSONArray list = data.optJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				// An entry that is not an object throws and ends the loop; earlier items stay.
				mItemList.add(new PreviewModelItem(list.getJSONObject(i)));
			}
		}
	}
}
