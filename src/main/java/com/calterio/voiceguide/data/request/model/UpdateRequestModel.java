/*
 * Asks checkupdate.php for the latest app version and keeps it as an AppModelItem; the item is
 * cleared before every parse, so a failed answer yields null.
 */
package com.calterio.voiceguide.data.request.model;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.voiceguide.data.response.AppModelItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's latest version; the answer is getAppModelItem().
 */
public class UpdateRequestModel extends BaseRequestModel {
	private AppModelItem mAppModelItem;

	@Override
	protected String getCategoryName() {
		return "checkupdate.php";
	}

	@Override
	public void parseJson(String jsonStr, DataRequestTask task) {
		// parseData is the only other place that sets this field, so without this reset an error
		// answer would leave the earlier version visible.
		mAppModelItem = null;
		super.parseJson(jsonStr, task);
	}

	@Override
	protected void parseData(JSONObject data) throws JSONException {
		// The item is filled completely before it is assigned, so if item.parseJson throws,
		// mAppModelItem stays null rather than half-filled.
		AppModelItem item = new AppModelItem();
		item.parseJson(data);
		mAppModelItem = item;
	}

	/**
	 * The latest version of the last answer; null after an error answer.
	 */
	public AppModelItem getAppModelItem() {
		return mAppModelItem;
	}
}
