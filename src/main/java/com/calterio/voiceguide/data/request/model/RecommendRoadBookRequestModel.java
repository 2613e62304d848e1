/*
 * Fetches the road books recommended for one package, one RecommendRoadbookModelItem per entry of
 * data.list.
 */
package com.calterio.voiceguide.data.request.model;

import com.calterio.voiceguide.data.response.RecommendRoadbookModelItem;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Road books recommended for a package: items are RecommendRoadbookModelItem.
 */
public class RecommendRoadBookRequestModel extends BaseRequestModel {
	private String mPkgId;

	public RecommendRoadBookRequestModel(String pkgId) {
		mPkgId = pkgId;
	}

	@Override
	protected String getCategoryName() {
		return "recommend_roadbook.php";
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		// The id is the only param, so the cache key is e.g. recommend_roadbook.php?pkg_id=7, and
		// a null id is sent as an empty value.
		params.put("pkg_id", mPkgId == null ? "" : mPkgId);
	}

	@Override
	protected void parseData(JSONObject data) throws JSONException {
		JSONArray list = data.optJSONArray("list");
		// A missing list leaves the item list empty instead of failing.
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				mItemList.add(new RecommendRoadbookModelItem(list.getJSONObject(i)));
			}
		}
	}
}
