/*
 * Fetches the messages of one package and turns each entry of data.list into a CommentModelItem.
 */
package com.calterio.voiceguide.comments;

import com.calterio.voiceguide.data.request.model.BaseRequestModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A package's message board (pkg_comments.php): items are CommentModelItem.
 */
public class CommentsRequestModel extends BaseRequestModel {
	private String mPkgId;

	public CommentsRequestModel(String pkgId) {
		mPkgId = pkgId;
	}

	@Override
	protected String getCategoryName() {
		return "pkg_comments.php";
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		// The cache key is per package, e.g. pkg_comments.php?pkg_id=5, so each board is cached
		// separately.
		params.put("pkg_id", mPkgId == null ? "" : mPkgId);
	}

	@Override
	protected void parseData(JSONObject data) throws JSONException {
		JSONArray list = data.optJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				// An entry that is not an object throws and ends the loop; earlier items stay.
				mItemList.add(new CommentModelItem(list.getJSONObject(i)));
			}
		}
	}
}
