/*
 * Request body that pairs a license string with an archive id, both sent alongside the device id.
 * setLicence and setArchiveId can replace either value after construction, before the body is
 * serialized.
 */
package com.calterio.voiceguide.data.request;

import org.json.JSONException;
import org.json.JSONObject;

public final class License extends RequestData {

    private String archiveId;
    private String license;

    /**
     * The license argument comes before archiveId. Both are strings, so swapping them at a call
     * site would still compile.
     */
    public License(String deviceid, String licence, String archiveId) {
        super(deviceid);
        this.license = licence;
        this.archiveId = archiveId;
    }

    public String getLicense() {
        return license;
    }

    public void setLicence(String licence) {
        this.license = licence;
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
        data.put("license", license);
        data.put("archive_id", archiveId);
        return data;
    }
}
