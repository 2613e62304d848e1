/*
 * Builds the JSON body for an archive request, which is either a download or a confirmation chosen
 * by type. The constructor rejects any other type. toJsonDataObject adds type-specific keys on top
 * of the device id supplied by RequestData.
 */
package com.calterio.voiceguide.data.request;

import com.calterio.voiceguide.Config;

import org.json.JSONException;
import org.json.JSONObject;

public final class Archive extends RequestData {
    public static final String REQ_TYPE_DOWNLOAD = "0";
    public static final String REQ_TYPE_CONFIRM = "1";

    // reqType : 0 -> not confirm; 1 -> confirm
    private String archiveId;
    private String type = REQ_TYPE_DOWNLOAD;

    public Archive(String deviceid, String archiveId, String type) {
        super(deviceid);
        // Only "0" and "1" pass this check. A null type throws NullPointerException at the first
        // equals call, before the check can reject it.
        if (!type.equals(REQ_TYPE_DOWNLOAD) && !type.equals(REQ_TYPE_CONFIRM)) {
            throw new IllegalArgumentException("Archive type error, use REQ_TYPE_DOWNLOAD or REQ_TYPE_CONFIRM");
        }
        this.archiveId = archiveId;
        this.type = type;
    }

    /**
     * @return a flag for the action of archive(detail info)
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getArchiveId() {
        return archiveId;
    }

    public void setArchiveId(String archiveId) {
        this.archiveId = archiveId;
    }

    @Override
    protected JSONObject toJsonDataObject() throws JSONException {
        JSONObject data = super.toJsonDataObject();

        // A confirm request sends type as the string "1" together with device_type. A download
        // request, below, sends type as the number 0 and no device_type.
        if (type.equals(REQ_TYPE_CONFIRM)) {
            data.put("type", type);
            data.put("device_type", Config.DEVICE_TYPE);
        }

        if (type.equals(REQ_TYPE_DOWNLOAD)) {
            data.put("type", 0);
        }

        data.put("archive_id", archiveId);
        return data;
    }
}
