/*
 * Base of the request bodies. Subclasses extend toJsonDataObject with their own keys. toJsonObject
 * wraps that data, together with an MD5 signature, into the envelope.
 */
package com.calterio.voiceguide.data.request;

import com.calterio.voiceguide.data.JSONDataFlag;
import com.calterio.voiceguide.utility.helper.MD5;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestData extends JSONDataFlag implements Serializable {
	protected String mRequestCategry;
	protected String device_id;

	public RequestData(String deviceid) {
		device_id = deviceid;
	}

	public String getDeviceId() {
		return device_id;
	}

	public String getRequestCategory() {
		return mRequestCategry;
	}

	/*
	 * Convert to Json format
	 */
	public JSONObject toJsonObject(String key) throws JSONException {
		JSONObject dataContent = toJsonDataObject();
		MD5 md5 = new MD5();
		// The sign is the lowercase MD5 of the data's JSON text followed by the key. For example,
		// data {"device_id":"d1"} with key k hashes the text {"device_id":"d1"}k, so whoever
		// checks the sign must rebuild exactly that text.
		String signContent = md5.getMD5ofStr(
				new String(dataContent.toString() + key)).toLowerCase();
		JSONObject rContent = new JSONObject();
		rContent.put("data", dataContent);
		rContent.put("sign", signContent);
		return rContent;
	}

	// Every characteristic data in every JSON sub class.
	protected JSONObject toJsonDataObject() throws JSONException {
		return new JSONObject().put("device_id", device_id);

	}
}
