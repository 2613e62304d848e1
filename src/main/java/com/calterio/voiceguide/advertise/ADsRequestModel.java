/*
 * Fetches the banner list, sending the app name, device type and channel, and turns each entry of
 * data.list into an ADsModelItem.
 */
package com.calterio.voiceguide.advertise;

import com.calterio.base.common.MfwCommon;
import com.calterio.voiceguide.data.request.model.BaseRequestModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home banners: items are ADsModelItem.
 */
public class ADsRequestModel extends BaseRequestModel {

	@Override
	protected String getCategoryName() {
		return "get_ad.php";
	}

	@Override
	protected void addParams(HashMap<String, String> params) {
		params.put("app_name", "voiceguide");
		params.put("device_type", "2");
		// With the default channel the cache key is
		// get_ad.php?app_name=voiceguide&channel=official&device_type=2; a null channel is sent as
		// an empty value.
		params.put("channel", MfwCommon._Channel == null ? "" : MfwCommon._Channel);
	}

	@Override
	protected void parseData(JSONObject data) throws JSONException {
		JSONArray list = data.optJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				// An entry that is not an object throws and stops the loop; items added before it
				// are kept.
				mItemList.add(new ADsModelItem(list.getJSONObject(i)));
			}
		}
	}
}
