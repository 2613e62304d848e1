/*
 * Holds one cached translation entry: time, source and target language, source text, result text
 * and voice audio. The DB_FIELD constants give a column name for each field, for code that maps
 * these objects to and from rows.
 */
package com.calterio.voiceguide.db;

public class TransCacheInfo {
	public static final String DB_FIELD_TIME = "time";
	public static final String DB_FIELD_FROMLAN = "fromlan";
	public static final String DB_FIELD_TOLAN = "tolan";
	public static final String DB_FIELD_CONTENT = "content";
	public static final String DB_FIELD_RESULT = "result";
	public static final String DB_FIELD_VOICE = "voice";
	
	private String time;
	private String fromlan;
	private String tolan;
	private String content;
	private String result;
	/**
	 * setVoice keeps the caller's array and getVoice returns that same array, with no copy.
	 */
	private byte[] voice;
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getFromlan() {
		return fromlan;
	}
	public void setFromlan(String fromlan) {
		this.fromlan = fromlan;
	}
	public String getTolan() {
		return tolan;
	}
	public void setTolan(String tolan) {
		this.tolan = tolan;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public byte[] getVoice() {
		return voice;
	}
	public void setVoice(byte[] voice) {
		this.voice = voice;
	}
	
	
}
