/*
 * Reads the stored voice's id and name from the upload reply. Both keys are required, and a
 * missing one makes the ResponseData constructor fail.
 */
package com.calterio.voiceguide.data.response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVoiceResponse extends ResponseData {
	private String mVoiceName;
	private String mVoiceId;
	public UploadVoiceResponse(String data) throws ResponseDataException {
		super(data);
	}

	protected void processJsonMessage(JSONObject jsonObject) throws JSONException {
		mVoiceId = jsonObject.getString("id");
		mVoiceName = jsonObject.getString("voice");
	}
	
	public String getVoiceId() {
		return mVoiceId;
	}

	public String getVoiceName() {
		return mVoiceName;
	}

}
