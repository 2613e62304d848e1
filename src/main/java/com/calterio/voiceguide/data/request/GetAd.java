/*
 * Requests advertisements. It tags the request with the category get_ad and sends a fixed device
 * type of "2" and a fixed app name, together with the channel the caller passes in.
 */
package com.calterio.voiceguide.data.request;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAd extends RequestData {
	private String mAppName;
	private String mChannel;

	public GetAd(String deviceId, String channel) {
		super(deviceId);
		mRequestCategry = "get_ad";
		mAppName = "voiceguide";
		mChannel = channel;
	}

	@Override
	protected JSONObject toJsonDataObject() throws JSONException {
		JSONObject obj = super.toJsonDataObject();
		obj.put("device_type", "2");
		obj.put("app_name", this.mAppName);
        obj.put("channel", this.mChannel);
		return obj;
	}
}
