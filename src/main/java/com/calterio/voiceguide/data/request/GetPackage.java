/*
 * Request whose only extra field is an integer type, sent as a JSON number. The type-taking
 * constructor and setType limit it to 0, 1 or 2 through verifyType. The device-id-only constructor
 * leaves it at 0.
 */
package com.calterio.voiceguide.data.request;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetPackage extends RequestData {
	private int type = 0;

	public GetPackage(String deviceid) {
		super(deviceid);
	}

	public GetPackage(String deviceid, int type) {
		super(deviceid);
		verifyType(type);
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		verifyType(type);
		this.type = type;
	}

	private void verifyType(int type) {
		// Values 0 to 2 return silently. For example, setType(3) throws and leaves the stored type
		// unchanged, because the assignment comes after the check.
		switch (type) {
		case 0:
		case 1:
		case 2:
			return;
		default:
			throw new IllegalArgumentException(
					"Input type of package is wrong");
		}
	}

	@Override
	protected JSONObject toJsonDataObject() throws JSONException {
		JSONObject obj = super.toJsonDataObject();
		obj.put("type", type);
		return obj;
	}

}
