/*
 * Model for one shared entry, parsed from a JSON language object and exposed through plain
 * accessors. Unlike the other classes here, it is not a RequestData and produces no request body.
 */
package com.calterio.voiceguide.data.request;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareListItem {

    private String mShareId;

    private String mSubject;

    private String mText;

    private String mLangId;

    private String mLangName;

    private String mShareUserCount;
    
    private boolean mIsRecorded;

    public ShareListItem() {

    }

    /**
     * Every key is read with getString, which throws JSONException when subject, text, lang_id,
     * lang_name or shareusercount is missing. The share id comes from the caller, not from the
     * JSON, and shareusercount is kept as text.
     */
    public ShareListItem(String shareId, JSONObject jsonLang) throws JSONException {
        mShareId = shareId;
        mSubject = jsonLang.getString("subject");
        mText = jsonLang.getString("text");
        mLangId = jsonLang.getString("lang_id");
        mLangName = jsonLang.getString("lang_name");
        mShareUserCount = jsonLang.getString("shareusercount");
        // The recorded flag starts false with either constructor. Only setRecorded changes it.
        mIsRecorded = false;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        this.mSubject = subject;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public String getLangId() {
        return mLangId;
    }

    public void setLangId(String langId) {
        this.mLangId = langId;
    }

    public String getLangName() {
        return mLangName;
    }

    public void setLangName(String langName) {
        this.mLangName = langName;
    }

    public String getShareUserCount() {
        return mShareUserCount;
    }

    public void setShareUserCount(String shareCount) {
        this.mShareUserCount = shareCount;
    }

    public String getShareId() {
        return this.mShareId;
    }
    
    public boolean IsRecorded() {
        return mIsRecorded;
    }
    
    public void setRecorded(boolean recorded) {
        mIsRecorded = recorded;
    }
}
