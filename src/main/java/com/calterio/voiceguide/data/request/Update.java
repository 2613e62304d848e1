/*
 * Adds the configured device type to the device id. The class has no other fields and no
 * accessors.
 */
package com.calterio.voiceguide.data.request;

import com.calterio.voiceguide.Config;

import org.json.JSONException;
import org.json.JSONObject;

public final class Update extends RequestData {

    public Update(String deviceid) {
        super(deviceid);
    }

    @Override
    protected JSONObject toJsonDataObject() throws JSONException {
        JSONObject data = super.toJsonDataObject();
        data.put("device_type", Config.DEVICE_TYPE);
        return data;
    }

}
