/*
 * Uploads a recorded item. The user, voice and language ids are sent as given. Subject, text and
 * voice are Base64-encoded once, at construction, and are stored only in encoded form.
 */
package com.calterio.voiceguide.data.request;

import android.util.Base64;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordItem extends RequestData implements Serializable {
    private String mUserId;

    private String mVoiceId;

    private String mLangId;

    private String mSubject;

    private String mText;

    private String mVoice;

    public RecordItem(String deviceId, String userId, String voiceId, String langId, String subject,
            String text, String voice) {
        super(deviceId);
        mUserId = userId;
        mVoiceId = voiceId;
        mLangId = langId;
        // Each getBytes uses the platform default charset. A null subject, text or voice throws
        // NullPointerException here, so all three must be non-null.
        mSubject = Base64.encodeToString(subject.getBytes(), Base64.DEFAULT);
        mText = Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
        mVoice = Base64.encodeToString(voice.getBytes(), Base64.DEFAULT);
    }

    @Override
    protected JSONObject toJsonDataObject() throws JSONException {
        JSONObject obj = super.toJsonDataObject();
        obj.put("uid", this.mUserId);
        obj.put("id", this.mVoiceId);
        obj.put("lang_id", this.mLangId);
        obj.put("subject", this.mSubject);
        obj.put("text", this.mText);
        obj.put("voice", this.mVoice);

        return obj;

    }
}
