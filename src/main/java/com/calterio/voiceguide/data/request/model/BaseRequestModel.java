/*
 * Base for the app's API requests. It builds the URL from the server root and category, adds each
 * subclass's params to the inherited ones, and unwraps the answer envelope before handing the
 * payload to parseData. It also derives a cache key from the category and params that does not
 * depend on order, and builds a CacheRequestTask for the same model, category and URL.
 */
package com.calterio.voiceguide.data.request.model;

import com.calterio.base.common.MfwCommon;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.JsonModelItem;
import com.calterio.base.model.RequestModel;
import com.calterio.voiceguide.data.request.CacheRequestTask;
import com.calterio.voiceguide.db.DbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the app's API server (server_root + category). Answers come in the envelope
 * {"ret":1,"message":"","data":{...}}; ret <= 0 or text that does not parse is an error.
 * Subclasses name their category, add their params in addParams and read the payload in
 * parseData.
 */
public abstract class BaseRequestModel extends RequestModel {

	private static final String DEFAULT_SERVER_ROOT = "http://m.travelguide.example/nb/voiceguide/";

	private static final String OAUTH_CONSUMER_KEY = "voiceguide_android";

	private static final String OAUTH_CONSUMER_SECRET = "voiceguide_android_secret";

	/**
	 * False and empty until an answer is parsed; each parse sets both again.
	 */
	private boolean mHasError = false;

	private String mErrorMsg = "";

	/**
	 * Asks MfwCommon for a server_root property, passing the built-in root as the default.
	 */
	public static String getServerRoot() {
		return MfwCommon.getProperty("server_root", DEFAULT_SERVER_ROOT);
	}

	@Override
	protected String getOauthConsumerKey() {
		return OAUTH_CONSUMER_KEY;
	}

	@Override
	protected String getOauthConsumerSecret() {
		return OAUTH_CONSUMER_SECRET;
	}

	@Override
	protected String getRequestUrl() {
		return getServerRoot() + getCategoryName();
	}

	@Override
	protected String getMd5Key() {
		return null;
	}

	/**
	 * The model's own params, sent beside the device and oauth params.
	 */
	protected void addParams(HashMap<String, String> params) {
	}

	@Override
	public HashMap<String, String> getJsonObject() {
		HashMap<String, String> params = super.getJsonObject();
		// Runs after the inherited params are filled, so a subclass key that equals one of them
		// replaces it.
		addParams(params);
		return params;
	}

	/**
	 * The category and the model's own params, e.g. "pkg_preview.php?pkg_id=12".
	 */
	public String getCacheKey() {
		HashMap<String, String> params = new HashMap<String, String>();
		addParams(params);
		StringBuilder key = new StringBuilder(getCategoryName());
		String sep = "?";
		// The TreeMap sorts the keys, so the key does not depend on HashMap order; e.g. app_name,
		// channel and device_type always come out in that order.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			key.append(sep).append(entry.getKey()).append('=').append(entry.getValue());
			sep = "&";
		}
		return key.toString();
	}

	public DataRequestTask makeCacheRequestTask() {
		CacheRequestTask task = new CacheRequestTask();
		task.setModel(this);
		task.setRequestCategory(getCategoryName());
		task.setUrl(getRequestUrl());
		return task;
	}

	/**
	 * Replaces the item list with the answer's items. A network answer without error is also
	 * stored as the cache of getCacheKey().
	 */
	@Override
	public void parseJson(String jsonStr, DataRequestTask task) {
		// A fresh list on every call, so a model parsed twice holds only the latest items and a
		// list handed out earlier does not change.
		mItemList = new ArrayList<JsonModelItem>();
		JSONObject data = getJSONObjectData(jsonStr);
		// Must come after getJSONObjectData, which sets mHasError for this answer; tasks whose
		// request type is 2 are not saved.
		if (!mHasError && task != null && task.getRequestType() != 2) {
			DbManager.getInstance().saveCache(getCacheKey(), jsonStr);
		}
		// A successful envelope without a data object leaves the item list empty; a JSONException
		// in parseData keeps the items read before it.
		if (data != null) {
			try {
				parseData(data);
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Reads the payload of an answer without error.
	 */
	protected void parseData(JSONObject data) throws JSONException {
	}

	/**
	 * Returns the envelope's data object, or null on an error answer; records hasError() and
	 * getErrorMsg().
	 */
	protected JSONObject getJSONObjectData(String jsonStr) {
		// Starts as an error, so every early return and exception leaves hasError() true.
		mHasError = true;
		try {
			JSONObject root = new JSONObject(jsonStr);
			mErrorMsg = root.optString("message", "");
			// A missing ret counts as 0: {"ret":0,"message":"x"} returns null with error message
			// x.
			if (root.optInt("ret", 0) <= 0) {
				return null;
			}
			mHasError = false;
			return root.optJSONObject("data");
		} catch (Exception e) {
			// Text that is not a JSON object ends here, and a fixed parse-failure message replaces
			// any message read so far.
			mErrorMsg = "数据解析失败";
			return null;
		}
	}

	public boolean hasError() {
		return mHasError;
	}

	public String getErrorMsg() {
		return mErrorMsg;
	}
}
