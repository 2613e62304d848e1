/*
 * Base class for service replies. The constructor parses the JSON text, reads the "ret" flag and
 * hands the "message" object to the subclass's processJsonMessage. When "message" is not an
 * object, it is stored as error text instead. Because these hooks run inside this constructor,
 * subclass field initializers and constructor bodies have not run yet, which is why subclasses
 * create their collections in onInit.
 */
package com.calterio.voiceguide.data.response;

import android.util.Log;

import com.calterio.voiceguide.data.JSONDataFlag;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseData extends JSONDataFlag implements Serializable {
    private static final long serialVersionUID = 1L;

    protected boolean ret;
    protected String error = "";

    public ResponseData(String data) throws ResponseDataException {
        if (data == null || data.length() == 0)
            throw new ResponseDataException("No response data from service");

        onInit();

        JSONObject root = null;
        try {
            root = new JSONObject(data);
        } catch (JSONException e) {
            throw new ResponseDataException(
                    "Response root json format error :" + e.getMessage());
        }

        try {
            // A missing "data" object or "ret" key is reported as a ResponseDataException.
            JSONObject responseData = root.getJSONObject("data");
            // Only positive numbers mean success: "1" gives true, while "0" and "-1" give false.
            ret = (Integer.parseInt(responseData.getString("ret")) > 0);
            try {
                JSONObject message = responseData.getJSONObject("message");
                try {
                    // A JSONException from a subclass is wrapped into a ResponseDataException. The
                    // surrounding catch blocks do not match that type, so it leaves the
                    // constructor directly.
                    this.processJsonMessage(message);
                } catch (JSONException e) {
                    throw new ResponseDataException("Message data json format error : " + e.getMessage());
                }
            } catch (JSONException e) {
                // "message" is not an object: treat it as an error text
                try {
                    // If "message" is absent altogether, this throws too and error stays empty.
                    error = responseData.getString("message");
                    Log.e("1111", "er"+error);
                } catch (JSONException er) {
                    // ignore
                }
            }


        } catch (JSONException e) {
            throw new ResponseDataException("Response data json format error :" + e.getMessage());
        }
    }

    public boolean getRet() {
        return ret;
    }

    public String getError() {
        return error;
    }

    protected void processJsonMessage(JSONObject message) throws JSONException {
    }

    protected void onInit() {
    }

    public String toString() {
        return String.format("[ResponseData][ret=%s, error=%s]", ret, error);
    }
}
