/*
 * Fetches the catalogue of package groups, one PkgTypeDataModelItem per entry of data.list.
 */
package com.calterio.voiceguide.data.request.model;

import com.calterio.voiceguide.data.response.PkgTypeDataModelItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The package catalogue: items are PkgTypeDataModelItem groups, in the server's order.
 */
public class PkgListRequestModel extends BaseRequestModel {

	@Override
	protected String getCategoryName() {
		// No params are added, so the cache key is just pkg_list.php.
		return "pkg_list.php";
	}

	@Override
	protected void parseData(JSONObject data) throws JSONException {
		JSONArray list = data.optJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				mItemList.add(new PkgTypeDataModelItem(list.getJSONObject(i)));
			}
		}
	}
}
