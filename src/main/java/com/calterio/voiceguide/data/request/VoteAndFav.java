/*
 * Sends the given voice id under the key id, next to the device id. The voice id is set only in
 * the constructor, and there is no setter to change it.
 */
package com.calterio.voiceguide.data.request;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteAndFav extends RequestData {
    private String voiceId;
    public VoteAndFav(String deviceid, String voiceId) {
        super(deviceid);
        this.voiceId = voiceId;
    }
    public String getVoiceId() {
        return voiceId;
    }
    @Override
    protected JSONObject toJsonDataObject() throws JSONException {
        JSONObject obj = super.toJsonDataObject();
        obj.put("id", this.voiceId);
        return obj;
    }
}
