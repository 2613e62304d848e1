/*
 * Holds a recommended item with a package id, title, image link, jump link and H5 link. It is
 * built either from JSON or from four explicit values.
 */
package com.calterio.voiceguide.data.response;

import com.calterio.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendRoadbookModelItem extends JsonModelItem {

    public RecommendRoadbookModelItem(JSONObject jsonObject) {
        super();
        try {
            // Any exception from parsing is swallowed silently, so fields not yet assigned stay
            // null.
            parseJson(jsonObject);

        } catch (Exception e) {

        }
    }

    /**
     * This constructor never sets h5Url, so getH5Url returns null for items built this way.
     */
    public RecommendRoadbookModelItem(String id, String title, String img,
                                      String link) {
        super();
        this.pkgId = id;
        this.title = title;
        this.imageUrl = img;
        this.jumpUrl = link;
    }

    private String pkgId;
    private String title;
    private String imageUrl;
    private String jumpUrl;
    private String h5Url;

    @Override
    public boolean parseJson(JSONObject jsonObject) throws JSONException {
        // Unlike the other model items here, this method does not call super.parseJson. optString
        // turns each missing key into an empty string.
        this.pkgId = jsonObject.optString("pkg_id");
        this.title = jsonObject.optString("title");
        this.imageUrl = jsonObject.optString("img");
        this.jumpUrl = jsonObject.optString("url");
        this.h5Url = jsonObject.optString("h5");
        return true;
    }

    public String getPkgId() {
        return pkgId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getH5Url() {
        return h5Url;
    }
}
