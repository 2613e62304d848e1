/*
 * Parses an update check reply into the new version number, its download link and the introduction
 * text from the "new" key. All of this happens while the ResponseData constructor runs.
 */
package com.calterio.voiceguide.data.response;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public final class CheckUpdate extends ResponseData {

    private URI url;
    private float ver;
    private String mNewVerIntro;

    public CheckUpdate(String data) throws ResponseDataException {
        super(data);
    }

    public float getVer() {
        return ver;
    }

    public URI getUrl() {
        return url;
    }

    public String getIntro() {
        return mNewVerIntro;
    }

    @Override
    protected void processJsonMessage(JSONObject jsonObject) throws JSONException {
        try {
            this.url = new URI(jsonObject.getString("url"));
            // The version text becomes a float, so "2.5" gives 2.5f, while "1.10" and "1.1" both
            // give 1.1f. Text that is not a number throws NumberFormatException, which is not
            // converted to a JSONException here.
            this.ver = Float.valueOf(jsonObject.getString("ver"));
            mNewVerIntro = jsonObject.getString("new");
        } catch (URISyntaxException e) {
            throw new JSONException("check update url format error");
        }
    }

    public String toString() {
        return String.format("[ResponseData][CheckUpdate][ver=%s, url=%s]", ver, url);
    }
}
