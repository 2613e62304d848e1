/*
 * Extracts the user id and name from the response message. Each key is required, and a missing one
 * makes the ResponseData constructor throw ResponseDataException.
 */
package com.calterio.voiceguide.data.response;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfo extends ResponseData {
    private String uid;
    private String uname;

    public UserInfo(String data) throws ResponseDataException {
        super(data);
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    protected void processJsonMessage(JSONObject jsonObject) throws JSONException {
            this.uid = jsonObject.getString("uid");
            this.uname = jsonObject.getString("uname");
    }
}
