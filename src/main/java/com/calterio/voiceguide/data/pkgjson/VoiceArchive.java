/*
 * Root of a package description. parseJsonData reads the package's id, name, language and download
 * fields, then builds a Category for each entry of the "scene" object. Each Category parses its
 * sub-categories and their statements, giving a Category, SubCategory, Statement tree with the
 * package id passed down to every level. downloadTimes, pkgSize, favList and the cover and travel
 * guide fields are not read from JSON and are filled through setters.
 */
package com.calterio.voiceguide.data.pkgjson;

import android.util.Log;

import com.calterio.voiceguide.data.JSONDataFlag;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONObject;

public final class VoiceArchive extends JSONDataFlag {

	private String id;

	private String name;

	private String langId;

	private String download;

	private LinkedList<Category> listOfCategory;

	private LinkedList<Statement> favList;

	private String downloadTimes;

	private String cover_big;

	private String cover_small;

	private String url_travelguide;

	private String pkgSize;

	private boolean isUserOld;

	public VoiceArchive(JSONObject jsonObj) throws Exception {
		this.isUserOld = false;
		
		// A missing or non-object "scene" member propagates out of this constructor, so no archive
		// is built from such JSON.
		this.parseJsonData(jsonObj);
	}

	public VoiceArchive() {
		this.isUserOld = false;
	}

	public void parseJsonData(JSONObject jsonObj) throws Exception {
		// Missing string members default to empty strings instead of throwing.
		this.id = jsonObj.optString("id", "");

		this.name = jsonObj.optString("name", "");

		this.langId = jsonObj.optString("lang_id", "");

		this.download = jsonObj.optString("download", "");

		// A fresh list is created on every call, so parsing again replaces the earlier categories
		// rather than appending to them.
		this.listOfCategory = new LinkedList<Category>();

		JSONObject item = jsonObj.getJSONObject("scene");

		Iterator iter = item.keys();

		while (iter.hasNext()) {
			String key = iter.next().toString();

			Category cat;
			// Any exception from this category or its deeper levels drops only that category,
			// which is logged with its key. The other categories are still read.
			try {
				// The archive id becomes the category's parent id. An empty id from a missing "id"
				// member is passed on unchanged.
				cat = new Category(this.id, key, item.getJSONObject(key));

				cat.processJsonObj(item.getJSONObject(key));
			} catch (Exception e) {
				Log.e("cat", "------" + e.getMessage() + key);
				continue;
			}

			this.listOfCategory.add(cat);
		}
	}

	public boolean isUserOld() {
		return isUserOld;
	}

	public void setUserOld(boolean isUserOld) {
		this.isUserOld = isUserOld;
	}

	public LinkedList<Statement> getFavList() {
		return favList;
	}

	public void setFavList(LinkedList<Statement> favList) {
		this.favList = favList;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLangId(String langId) {
		this.langId = langId;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public String getCover_big() {
		return cover_big;
	}

	public void setCover_big(String cover_big) {
		this.cover_big = cover_big;
	}

	public String getUrl_travelguide() {
		return url_travelguide;
	}

	public void setUrl_travelguide(String url_travelguide) {
		this.url_travelguide = url_travelguide;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLangId() {
		return langId;
	}

	public String getDownload() {
		return download;
	}

	public void setCover_small(String cover_small) {
		this.cover_small = cover_small;
	}

	public void setDownloadTimes(String downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	public void setPkgSize(String pkgSize) {
		this.pkgSize = pkgSize;
	}

	public String getCover_small() {
		return cover_small;
	}

	public String getDownloadTimes() {
		return downloadTimes;
	}

	public String getPkgSize() {
		return pkgSize;
	}

	public void setListOfCategory(LinkedList<Category> listOfCategory) {
		this.listOfCategory = listOfCategory;
	}

	public LinkedList<Category> getListOfCategory() {
		return listOfCategory;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append(String.format(
				"[Package][id=%s,name=%s,langId=%s,download=%s]", this.id,
				this.name, this.langId, this.download));

		for (Category cat : this.listOfCategory) {
			sb.append(cat.toString());
			sb.append("\r\n");
		}

		return sb.toString();
	}
}
