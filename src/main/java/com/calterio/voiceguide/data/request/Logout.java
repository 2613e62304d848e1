/*
 * Sends the given uid with the device id. The uid goes to put without the empty check that
 * Feedback applies.
 */
package com.calterio.voiceguide.data.request;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Logout extends RequestData implements Serializable {
    private String uid;

    public Logout(String deviceid, String uid) {
        super(deviceid);
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    @Override
    protected JSONObject toJsonDataObject() throws JSONException {
        JSONObject obj = super.toJsonDataObject();
        obj.put("uid", uid);
        return obj;
    }
}
