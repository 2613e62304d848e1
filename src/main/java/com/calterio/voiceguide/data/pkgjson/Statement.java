/*
 * One phrase of a sub-category. The constructor takes the JSON key as id, derives the audio file
 * name from it, and reads "subject" and "text". toDbType copies these into a Voice, with subject
 * as the original and text as the translation. Parsing does not set collection, voice or userOld,
 * so they start as false or null.
 */
package com.calterio.voiceguide.data.pkgjson;

import com.calterio.voiceguide.data.JSONDataFlag;
import com.calterio.voiceguide.data.db.Voice;

import org.json.JSONException;
import org.json.JSONObject;

public final class Statement extends JSONDataFlag {

	private String id;

	private String parentId;

	private String mp3;

	private String subject;

	private String text;

	private boolean collection;

	private byte[] voice;

	private boolean userOld;

	private String pkgId;

	private String catId;

	/**
	 * SubCategory passes its own id as parentId and its parent category's id as catid, so a
	 * statement knows its package, category and sub-category.
	 */
	public Statement(String pkgId, String catid, String parentId,
			String jsonKey, JSONObject jsonObj) throws JSONException {
		this.parentId = parentId;
		this.id = jsonKey;

		// A key "7" gives the file name "7.mp3".
		this.mp3 = jsonKey + Statement.VoiceType;

		// Missing members become empty strings, so this constructor does not fail on them.
		this.subject = jsonObj.optString("subject", "");
		this.text = jsonObj.optString("text", "");

		this.pkgId = pkgId;
		this.catId = catid;
	}

	public Statement() {

	}

	public boolean isCollection() {
		return collection;
	}

	public void setCollection(boolean collection) {
		this.collection = collection;
	}

	public byte[] getVoice() {
		return voice;
	}

	public void setVoice(byte[] voice) {
		this.voice = voice;
	}

	public boolean isUserOld() {
		return userOld;
	}

	public void setUserOld(boolean userOld) {
		this.userOld = userOld;
	}

	public String getPkgId() {
		return pkgId;
	}

	public void setPkgId(String pkgId) {
		this.pkgId = pkgId;
	}

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMp3(String mp3) {
		this.mp3 = mp3;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setText(String text) {
		this.text = text;
	}


	private static final String VoiceType = ".mp3";

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	public String getMp3() {
		return mp3;
	}

	public String getSubject() {
		return subject;
	}

	public String getText() {
		return text;
	}

	public Voice toDbType() {
		Voice v = new Voice(this.id);

		v.setOriginal(this.subject);
		v.setParentId(this.parentId);
		v.setTranslation(this.text);

		return v;
	}

	@Override
	public String toString() {
		return String.format("[Statement][mp3=%s,subject=%s,text=%s]", this.mp3,
				this.subject, this.text);
	}
}
