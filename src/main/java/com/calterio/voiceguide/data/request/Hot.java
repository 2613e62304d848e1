/*
 * Request carrying an integer type that is sent as a JSON number. Both the constructor and setType
 * pass the type through verifyType before storing it.
 */
package com.calterio.voiceguide.data.request;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Hot extends RequestData implements Serializable {
	public static final int HOT_SUGGESTION = 0;
	public static final int HOT_FAVORITE = 1;

	private int type;

	public Hot(String deviceid, int type) {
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
		switch (type) {
		case HOT_SUGGESTION:
		case HOT_FAVORITE:
		// The literal 2 is accepted along with the two constants. Any other value throws before
		// the field is assigned.
		case 2:
			return;
		default:
			throw new IllegalArgumentException(
					"Input type of HOT is wrong");
		}
	}

	@Override
	protected JSONObject toJsonDataObject() throws JSONException {
		JSONObject obj = super.toJsonDataObject();
		obj.put("type", type);
		return obj;
	}

}
