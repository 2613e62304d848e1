/*
 * Parses a package group into its id, its name and a list of PkgModelItem built from the
 * "pkg_list" array. The constructor creates the list before calling parseJson, because parsing
 * appends to it.
 */
package com.calterio.voiceguide.data.response;

import com.calterio.base.model.JsonModelItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PkgTypeDataModelItem extends JsonModelItem {
	private String groupId;
	private String groupName;
	private ArrayList<JsonModelItem> pkgList;

	public PkgTypeDataModelItem(JSONObject jsonObject) {
		super();
		pkgList = new ArrayList<JsonModelItem>();
		try {
			parseJson(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean parseJson(JSONObject jsonObject) throws JSONException {
		super.parseJson(jsonObject);
		// A missing group_id gives "0".
		groupId = String.valueOf(jsonObject.optInt("group_id"));
		groupName = jsonObject.optString("group_name", "");
		JSONArray jsonPkgList = jsonObject.optJSONArray("pkg_list");
		if (jsonPkgList != null) {
			// Entries are appended in array order. An entry that is not an object throws, the
			// constructor catches the exception, and the entries before it remain. A missing array
			// leaves the list empty.
			for (int i = 0; i < jsonPkgList.length(); i++) {
				pkgList.add(new PkgModelItem(jsonPkgList.getJSONObject(i)));
			}
		}
		return true;
	}

	public ArrayList<JsonModelItem> getPkgList() {
		return pkgList;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

}
