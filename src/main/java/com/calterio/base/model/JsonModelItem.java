/*
 * Base for JSON-backed models that keeps the raw text of the last parsed object.
 */
package com.calterio.base.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the items parsed from JSON. It keeps the text of the object it last parsed.
 */
public class JsonModelItem {

    private String mJson;

    public JsonModelItem() {
    }

    /**
     * Records jsonObject's text (null for null); subclasses read their fields after calling this.
     */
    public boolean parseJson(JSONObject jsonObject) throws JSONException {
        // A null object clears the kept text and returns false, so subclasses can stop before
        // reading fields.
        mJson = jsonObject == null ? null : jsonObject.toString();
        return jsonObject != null;
    }

    public String getJson() {
        return mJson;
    }
}
