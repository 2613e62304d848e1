/*
 * Ad request that sends a device type supplied by the caller, where GetAd uses a fixed one.
 * getVoiceId returns that device type.
 */
package com.calterio.voiceguide.data.request;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAd extends RequestData {
	private String mDeviceType;


	public RequestAd(String deviceid, String deviceType) {
		super(deviceid);
		mDeviceType = deviceType;
	}

	public String getVoiceId() {
		return mDeviceType;
	}

	@Override
	protected JSONObject toJsonDataObject() throws JSONException {
		JSONObject obj = super.toJsonDataObject();
		obj.put("device_type", this.mDeviceType);
		return obj;
	}
}
