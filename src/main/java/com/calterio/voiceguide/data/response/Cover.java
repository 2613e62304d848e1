/*
 * Reads a cover image link and an integer "lasttime" from the response message. Both keys are
 * required, and a missing one makes the ResponseData constructor fail.
 */
package com.calterio.voiceguide.data.response;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public final class Cover extends ResponseData {

    private URI coverUrl;
    private int lasttime;

    public Cover(String data) throws ResponseDataException {
        super(data);
    }

    public URI getCoverUrl() {
        return coverUrl;
    }

    public int getLasttime() {
        return lasttime;
    }

    @Override
    protected void processJsonMessage(JSONObject jsonObject) throws JSONException {
        try {
            this.coverUrl = new URI(jsonObject.getString("cover"));
            // The value is turned into a string before parsing, so 30 and "30" both give 30.
            // Non-numeric text raises NumberFormatException, which passes out unchanged.
            this.lasttime = Integer.parseInt(jsonObject.get("lasttime").toString());
        } catch (URISyntaxException e) {
            throw new JSONException("Cover url format is not valid");
        }
    }

    public String toString() {
        return String.format("[ResponseData][Cover][cover url=%s, lasttime=%s]", coverUrl, lasttime);
    }
}
