/*
 * Maps an account JSON object onto six string fields that callers read through getters. parseJson
 * lets the base class run first, then copies each key with optString, so a missing key leaves an
 * empty string rather than null. Before parseJson is called, every field is null.
 */
package com.calterio.voiceguide.data.response;

import com.calterio.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountModelItem extends JsonModelItem {
    private String mUid;
    private String mUname;
    private String mLevel;
    private String mHeader;
    private String mToken;
    private String mTokenSecret;

    @Override
    public boolean parseJson(JSONObject jsonObject) throws JSONException {
        super.parseJson(jsonObject);
        mUid = jsonObject.optString("uid");
        mUname = jsonObject.optString("uname");
        // The "avatar" key feeds mHeader, which getHeader returns.
        mHeader = jsonObject.optString("avatar");
        mLevel = jsonObject.optString("level");
        mToken = jsonObject.optString("oauth_token");
        mTokenSecret = jsonObject.optString("oauth_token_secret");
        // Always reports success; missing keys are not treated as a failure.
        return true;
    }

    /**
     * 获取uid
     */
    public String getUid() {
        return mUid;
    }

    /**
     * 获取用户名
     */
    public String getUname() {
        return mUname;
    }

    public String getLevel() {
        return mLevel;
    }

    /**
     * 获取头像地址
     */
    public String getHeader() {
        return mHeader;
    }

    /**
     * 获取token
     */
    public String getToken() {
        return mToken;
    }

    /**
     * 获取Token Secret
     */
    public String getTokenSecret() {
        return mTokenSecret;
    }
}
