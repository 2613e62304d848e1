/*
 * Serializes the device id together with the caller's phone number, which goes under the JSON key
 * from. The number is sent exactly as given.
 */
package com.calterio.voiceguide.data.request;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetKeyCode extends RequestData implements Serializable {
	private String phonenumber;

	public GetKeyCode(String deviceid, String phonenumber) {
		super(deviceid);
		this.phonenumber = phonenumber;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	@Override
	protected JSONObject toJsonDataObject() throws JSONException {
		JSONObject obj = super.toJsonDataObject();
		obj.put("from", phonenumber);
		return obj;
	}

}
