/*
 * Pairs a type, TYPE_JOIN or TYPE_INVITE, with a phone number. The type is not range-checked, and
 * it is sent as a string.
 */
package com.calterio.voiceguide.data.request;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Invite extends RequestData implements Serializable {
	public static final int TYPE_JOIN = 0;
	public static final int TYPE_INVITE = 1;

	private int type;
	private String phonenumber;

	public Invite(String deviceid, int type, String phonenumber) {
		super(deviceid);
		this.type = type;
		this.phonenumber = phonenumber;
	}

	/**
	 * @return TYPE_JOIN 0 TYPE_INVITE 1
	 */
	public int getType() {
		return type;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	@Override
	protected JSONObject toJsonDataObject() throws JSONException {
		JSONObject obj = super.toJsonDataObject();
		// The concatenation turns the int into text, so TYPE_INVITE becomes "1". The phone number
		// goes under the key from, as it does in GetKeyCode.
		obj.put("type", "" + type);
		obj.put("from", phonenumber);
		return obj;
	}
}
