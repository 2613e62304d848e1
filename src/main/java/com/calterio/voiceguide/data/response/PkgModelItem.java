/*
 * Represents one downloadable package built from a JSON list entry, plus client-side state that
 * callers set later: download state, the update flag, the installed version and the download time.
 * parseJson fills the descriptive fields with opt lookups, so absent keys give empty strings or
 * zero instead of failing. The JSON constructor runs parseJson at once, and it prints and swallows
 * any JSONException.
 */
package com.calterio.voiceguide.data.response;

import com.calterio.base.model.JsonModelItem;

import org.json.JSONException;
import org.json.JSONObject;

public final class PkgModelItem extends JsonModelItem{
	public static final String TRUE = "1";
	public static final String FALSE = "0";
	private String downtime;
	private String name;
	private String lanId;
	private String ver;
	private String cover_big;
	private String cover_small;
	private long size;
	private long downloadTimes;
	private String fileAddress;
	private String url_travelguide;
	private String cover_icon;
	/**
	 * Starts at -1 until setDown_state is called; parseJson never touches it.
	 */
	private int down_state = -1 ;
	/**
	 * These fields are not read from JSON; only their setters change them.
	 */
	private boolean userOld = false ;
	private String currentVer ;
	private boolean isNeedUpdate = false ;
	
	public boolean isUserOld() {
		return userOld;
	}

	public void setUserOld(boolean userOld) {
		this.userOld = userOld;
	}

	public PkgModelItem(){}
	
	public PkgModelItem(JSONObject jsonObject){
		try {
			// Only super.parseJson can throw here, because the opt lookups do not.
			parseJson(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean parseJson(JSONObject jsonObject) throws JSONException {
		super.parseJson(jsonObject);
		// optInt turns both 42 and "42" into 42, so lanId becomes "42"; a missing or non-numeric
		// id gives "0".
		lanId = String.valueOf(jsonObject.optInt("id"));
		name = jsonObject.optString("name","");
		cover_small = jsonObject.optString("img_cover","");
		cover_big = jsonObject.optString("img_bg","");
		// Missing counts and sizes fall back to 0.
		downloadTimes = jsonObject.optLong("num_down");
		size = jsonObject.optLong("size");
		ver = jsonObject.optString("ver","");
		fileAddress = jsonObject.optString("file","");
		// These two calls use optString without an explicit default, which still yields an empty
		// string for a missing key.
		url_travelguide = jsonObject.optString("url_travelguide");
		cover_icon = jsonObject.optString("pkg_logo");
		return true;
	}
	public boolean isNeedUpdate() {
		return isNeedUpdate;
	}

	public void setNeedUpdate(boolean isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}

	public String getCurrentVer() {
		return currentVer;
	}

	public void setCurrentVer(String currentVer) {
		this.currentVer = currentVer;
	}

	public String getCover_icon() {
		return cover_icon;
	}
	public void setCover_icon(String cover_icon) {
		this.cover_icon = cover_icon;
	}
	
	public String getUrl_travelguide() {
		return url_travelguide;
	}
	public void setUrl_travelguide(String url_travelguide) {
		this.url_travelguide = url_travelguide;
	}
	public String getCover_small() {
		return cover_small;
	}
	public void setCover_small(String cover_small) {
		this.cover_small = cover_small;
	}
	public String getCover_big() {
		return cover_big;
	}
	public void setCover_big(String cover_big) {
		this.cover_big = cover_big;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getLanId() {
		return lanId;
	}
	public void setLanId(String lanId) {
		this.lanId = lanId;
	}
	public String getVer() {
		return ver;
	}
	public void setVer(String ver) {
		this.ver = ver;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getDownloadTimes() {
		return downloadTimes;
	}
	public void setDownloadTimes(long downloadTimes) {
		this.downloadTimes = downloadTimes;
	}
	public String getFileAddress() {
		return fileAddress;
	}
	public void setFileAddress(String fileAddress) {
		this.fileAddress = fileAddress;
	}
	public int getDown_state() {
		return down_state;
	}
	public void setDown_state(int down_state) {
		this.down_state = down_state;
	}
	public String getDowntime() {
		return downtime;
	}
	public void setDowntime(String downtime) {
		this.downtime = downtime;
	}
	
}
