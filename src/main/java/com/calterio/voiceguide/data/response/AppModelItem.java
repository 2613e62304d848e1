/*
 * Holds an app version record parsed from JSON: the version text, a download link and the release
 * notes, which come from the "new" key. Missing keys become empty strings through optString.
 */
package com.calterio.voiceguide.data.response;

import com.calterio.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AppModelItem extends JsonModelItem {
    private String mVer;
    private String mUrl;
    private String mDesc;

    @Override
    public boolean parseJson(JSONObject jsonObject) throws JSONException {
        super.parseJson(jsonObject);
        mVer = jsonObject.optString("ver");
        mUrl = jsonObject.optString("url");
        mDesc = jsonObject.optString("new");
        return true;
    }

    public String getVer() {
        return mVer;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getDesc() {
        return mDesc;
    }
}
