/*
 * Top-level category of a package. The constructor derives four icon file names from the id.
 * processJsonObj turns each entry of the "scene" object into a SubCategory, which then parses its
 * own statements. The icon bytes and every name can be replaced through setters.
 */
package com.calterio.voiceguide.data.pkgjson;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class Category extends AbstractCategory {

	private LinkedList<SubCategory> listOfSubCategory;

	private byte[] icon;

	private byte[] selIcon;

	public Category() {

	}

	public Category(String parentId, String jsonKey, JSONObject jsonObj)
			throws JSONException {
		super(parentId, jsonKey, jsonObj);

		// For id "12" the names are "12.png", "12_s.png", "12_logo_iphone_new_.png" and
		// "12_logo_iphone_sel_new_.png".
		this.iconName = this.id + Category.ImageType;
		this.selIconName = String.format("%s_s%s", this.id,
				Category.ImageType);

		this.iconHdName = this.id + Category.ImageTypeNEW;
		this.selIconHdName = this.id + Category.ImageTypeNEW_SEL;
	}

	private String iconName;

	private String iconHdName;

	private String selIconName;

	private String selIconHdName;
	
	private static final String ImageTypeNEW = "_logo_iphone_new_.png";
	
	private static final String ImageTypeNEW_SEL = "_logo_iphone_sel_new_.png";
	private static final String ImageType = ".png";
	
	private static final String ImageTypeHD = "_hd.png";


	public void setIconName(String iconName) {
		this.iconName = iconName;
	}


	public void setSelIconName(String selIconName) {
		this.selIconName = selIconName;
	}


	public void setIconHdName(String iconHdName) {
		this.iconHdName = iconHdName;
	}


	public LinkedList<SubCategory> getListOfSubCategory() {
		return listOfSubCategory;
	}

	public void setListOfSubCategory(LinkedList<SubCategory> listOfSubCategory) {
		this.listOfSubCategory = listOfSubCategory;
	}

	public void setSelIconHdName(String selIconHdName) {
		this.selIconHdName = selIconHdName;
	}

	public String getIconName() {
		return iconName;
	}

	public String getSelIconName() {
		return selIconName;
	}

	public String getIconHdName() {
		return iconHdName;
	}

	public String getSelIconHdName() {
		return selIconHdName;
	}

	public byte[] getIcon() {
		return icon;
	}

	public void setIcon(byte[] icon) {
		this.icon = icon;
	}

	public byte[] getSelIcon() {
		return selIcon;
	}

	public void setSelIcon(byte[] selIcon) {
		this.selIcon = selIcon;
	}

	@Override
	protected void onInit() {
		this.listOfSubCategory = new LinkedList<SubCategory>();

	}

	@Override
	protected void processJsonObj(JSONObject jsonObj) throws JSONException {
		// A missing "scene" member makes getJSONObject throw, so the method exits before any
		// sub-category is added.
		JSONObject item = jsonObj.getJSONObject("scene");

		Iterator iter = item.keys();

		while (iter.hasNext()) {
			String key = iter.next().toString();

			SubCategory subcat;
			try {
				// The sub-category's package id is this category's parent id, and its parent id is
				// this category's id, so each sub-category records both levels above it.
				subcat = new SubCategory(this.parentId, this.id, key,
						item.getJSONObject(key));

				// Statements are parsed inside the try. A sub-category whose "statement" member is
				// missing or not an object is therefore logged and left out, not added empty.
				subcat.processJsonObj(item.getJSONObject(key));
			} catch (Exception e) {
				Log.e("subcat", "------" + e.getMessage() + key);
				continue;
			}

			// Reached only when both construction and statement parsing succeeded.
			this.listOfSubCategory.add(subcat);
		}
	}

	public LinkedList<SubCategory> getSubCategoryList() {
		return listOfSubCategory;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append(super.toString());

		// SubCategory overrides onInit, so its sub-category list stays null
		if (this.listOfSubCategory != null) {
			for (SubCategory cat : this.listOfSubCategory) {
				sb.append(cat.toString());
				sb.append("\r\n");
			}
		}

		return sb.toString();
	}
}
