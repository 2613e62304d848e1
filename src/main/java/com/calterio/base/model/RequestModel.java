/*
 * Builds the request parameters for server calls and packages them into an HttpRequestTask.
 * Subclasses supply the URL, category, OAuth consumer key and secret, an MD5 key and JSON parsing.
 * makeRequestTask calls getParams, which takes the device fields from the shared MfwCommon values,
 * adds OAuth 1.0 fields and an HMAC-SHA1 signature. When useOld is set it calls the deprecated
 * getParamsOld instead, which wraps the device JSON with an MD5 sign.
 */
package com.calterio.base.model;

import android.text.TextUtils;

import com.calterio.base.common.MfwCommon;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.engine.DataRequestTask.HttpRequestTask;
import com.calterio.base.utils.Base64;
import com.calterio.base.utils.MD5;
import com.calterio.base.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public abstract class RequestModel {
	/**
	 * When true, makeRequestTask uses the legacy MD5-signed "r" parameter instead of OAuth
	 * signing.
	 */
	protected boolean useOld = false;
	protected ArrayList<JsonModelItem> mItemList = new ArrayList<JsonModelItem>();
	
	private static final String JSON_R = "r";
	private static final String JSON_DATA = "data";
	private static final String JSON_SIGN = "sign";
	
	private static final String JSON_DEVICE_TYPE = "device_type";
	private static final String JSON_DEVICE_ID = "device_id";
	private static final String JSON_UID = "uid";
	private static final String JSON_SDK_VER = "mfwsdk_ver";
	private static final String JSON_DEBUG = "debug";
	private static final String JSON_APP_CODE = "app_code";
	private static final String JSON_CHANNEL_CODE = "channel_id";
	private static final String JSON_APP_VER = "app_ver";
	private static final String JSON_OPEN_UDID = "open_udid";
	private static final String JSON_SYS_VER = "sys_ver";
	private static final String JSON_WIDTH = "screen_width";
	private static final String JSON_HEIGHT = "screen_height";
	
	protected abstract String getOauthConsumerKey();
	protected abstract String getOauthConsumerSecret();
	
	protected abstract String getRequestUrl();
	protected abstract String getCategoryName();
	
	protected abstract String getMd5Key();

	public abstract void parseJson(String jsonStr, DataRequestTask task);
	
	public ArrayList<JsonModelItem> getModelItemList() {
		return mItemList;
	}

	public void setModelItemList(ArrayList<JsonModelItem> mItemList) {
		this.mItemList = mItemList;
	}
	
	@Deprecated
	public JSONObject getJsonObjectOld() {

		HashMap<String, String> map = new HashMap<String, String>();

		map.put(JSON_DEVICE_TYPE, getDeviceType());
		map.put(JSON_DEVICE_ID, MfwCommon._OpenUuid);
		map.put(JSON_SDK_VER, MfwCommon.SDK_VERSION);
		map.put(JSON_APP_CODE, MfwCommon._AppCode);
		map.put(JSON_CHANNEL_CODE, MfwCommon._Channel);
		map.put(JSON_APP_VER, MfwCommon._AppVerName);
		map.put(JSON_OPEN_UDID, MfwCommon._OpenUuid);
	
		// Only the legacy form Base64-encodes sys_ver, and it carries no screen size.
		map.put(JSON_SYS_VER, Base64.encodeString(MfwCommon._SysVer));

		// uid is left out entirely when the user id is null or empty, so anonymous requests have
		// no uid key.
		if (!TextUtils.isEmpty(MfwCommon.getUid())) {
			map.put(JSON_UID, MfwCommon.getUid());
		}

		return new JSONObject(map);
	}
	
	protected String getDeviceType() {
		return "android";
	}

	@Deprecated
	public HashMap<String, String> getParamsOld(String md5Key) {
		HashMap<String, String> resultMap = new HashMap<String, String>();
		try {
			JSONObject jsonObject = getJsonObjectOld();
			MD5 md5 = new MD5();
			// The sign is the lowercase MD5 of the JSON text followed by md5Key. The result is one
			// entry, "r", holding {"data":..., "sign":...}. Any exception leaves the map empty.
			String sign = md5.getMD5ofStr(jsonObject.toString() + md5Key)
					.toLowerCase();
			JSONObject jsonRObject = new JSONObject();
			jsonRObject.put(JSON_DATA, jsonObject);
			jsonRObject.put(JSON_SIGN, sign);
			resultMap.put(JSON_R, jsonRObject.toString());
		} catch (Exception e) {

		}
		return resultMap;
	}

	public HashMap<String, String> getJsonObject() {
		HashMap<String, String> map = new HashMap<String, String>();

		map.put(JSON_DEVICE_TYPE, getDeviceType());
		map.put(JSON_DEVICE_ID, MfwCommon._OpenUuid);
		map.put(JSON_SDK_VER, MfwCommon.SDK_VERSION);
		map.put(JSON_APP_CODE, MfwCommon._AppCode);
		map.put(JSON_CHANNEL_CODE, MfwCommon._Channel);
		map.put(JSON_APP_VER, MfwCommon._AppVerName);
		map.put(JSON_OPEN_UDID, MfwCommon._OpenUuid);
	
		map.put(JSON_SYS_VER, MfwCommon._SysVer);
		// Screen dimensions are turned into strings because the map holds only String values.
		map.put(JSON_WIDTH, "" + MfwCommon._ScreenWidth);
		map.put(JSON_HEIGHT, "" + MfwCommon._ScreenHeight);

		if (!TextUtils.isEmpty(MfwCommon.getUid())) {
			map.put(JSON_UID, MfwCommon.getUid());
		}

		return map;
	}
	
	public HashMap<String,String> getParams(String md5Key) {
		// Signs the device map from getJsonObject with OAuth 1.0 HMAC-SHA1.
		return getParams(getJsonObject());
	}
	
	public HashMap<String, String> getParams(HashMap<String, String> params) {
		// The given map is filled in place and returned. If an exception is thrown partway, it
		// comes back without oauth_signature.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		try {
			params.put("oauth_consumer_key", getOauthConsumerKey());
			params.put("oauth_signature_method", "HMAC-SHA1");

			// 时间戳
			String timestamp = String
					.valueOf((int) ((System.currentTimeMillis() / 1000)));
			params.put("oauth_timestamp", timestamp);
			params.put("oauth_nonce", UUID.randomUUID().toString());
			params.put("oauth_version", "1.0");
			params.put("x_auth_mode", "client_auth");
			String oauthTokenSecret = "";
			String categoryName = getCategoryName();
			// register requests sign with the guest token and secret. login requests send no token
			// and leave the token secret empty. All others prefer the user token and secret, each
			// falling back to the guest value when null.
			if (categoryName != null && categoryName.equals("register")) {
				if (MfwCommon.getGuestToken() != null) {
					params.put("oauth_token", MfwCommon.getGuestToken());
				}
				oauthTokenSecret = MfwCommon.getGuestTokenSecret();
			} else if (categoryName != null && getCategoryName().equals("login")) {
				// login requests are signed without a token
			} else {
				if (MfwCommon.getOauthToken() != null) {
					params.put("oauth_token", MfwCommon.getOauthToken());
				} else {
					params.put("oauth_token", MfwCommon.getGuestToken());
				}

				if (MfwCommon.getTokenSecret() != null) {
					oauthTokenSecret = MfwCommon.getTokenSecret();
				} else {
					oauthTokenSecret = MfwCommon.getGuestTokenSecret();
				}
			}

			String[] keys = new String[params.size()];
			params.keySet().toArray(keys);
			// The keys are sorted case-insensitively and joined as key=value pairs with "&", each
			// side encoded. For example {b:"2", A:"1"} becomes "A=1&b=2".
			Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);

			String baseStringLeft = "";
			for (int i = 0; i < keys.length; i++) {
				if (baseStringLeft.length() > 0) {
					baseStringLeft += "&";
				}
				baseStringLeft += encodeUrl(keys[i], "UTF-8") + "="
						+ encodeUrl(params.get(keys[i]), "UTF-8");
			}

			// The base string is METHOD&url&params, each part encoded. The parameter string is
			// encoded a second time here, so "a b" becomes "a%20b" and then "a%2520b".
			String baseString = "";
			// getHttpMethod returning 1 signs as POST; any other value signs as GET.
			baseString += getHttpMethod() == 1 ? "POST"
					: "GET";
			baseString += "&";
			baseString += encodeUrl(getRequestUrl(), "UTF-8");
			baseString += "&";
			baseString += encodeUrl(baseStringLeft, "UTF-8");

			// The HMAC key is encodedConsumerSecret&encodedTokenSecret. For login the token secret
			// is "", so the key ends in "&".
			String tokenKey = encodeUrl(getOauthConsumerSecret(), "UTF-8")
					+ "&" + encodeUrl(oauthTokenSecret, "UTF-8");
			String signature = oauthSignTxt(baseString, tokenKey);
			
			params.put("oauth_signature", signature);
			
		} catch (Exception e) {
			
		}
		return params;
	}

	private String oauthSignTxt(String input, String key) {
		return StringUtils.hmacSha1(key, input);
	}

	public static String encodeUrl(String value, String enc) {
		// A null value encodes to "", so null parameter values are signed and sent as empty.
		if (value == null) {
			return "";
		}

		String encoded = null;
		try {
			encoded = URLEncoder.encode(value, enc);
		} catch (UnsupportedEncodingException e1) {

		}
		// This turns URLEncoder's form encoding into percent-encoding for signing: '*' becomes
		// %2A, '+' becomes %20, and %7E goes back to '~'. For example, "a b*~" gives "a+b*%7E"
		// from URLEncoder, and then "a%20b%2A~".
		StringBuffer buf = new StringBuffer(encoded.length());
		for (int i = 0; i < encoded.length(); i++) {
			char focus = encoded.charAt(i);
			if (focus == '*') {
				buf.append("%2A");
			} else if (focus == '+') {
				buf.append("%20");
			} else if (focus == '%' && (i + 1) < encoded.length()
					&& encoded.charAt(i + 1) == '7' && encoded.charAt(i + 2) == 'E') {
				buf.append('~');
				i += 2;
			} else {
				buf.append(focus);
			}
		}

		return buf.toString();
	}
	
	protected int getHttpMethod() {
		// 1 selects POST both in the signature base string and on the task.
		return 1;
	}
	
	public HttpRequestTask makeRequestTask() {
		HttpRequestTask task = new HttpRequestTask();
		task.setModel(this);
		task.setRequestCategory(getCategoryName());
		task.setUrl(getRequestUrl());
		task.setHttpMethod(getHttpMethod());
		// The parameters are built once, here, so the OAuth timestamp and nonce are fixed when the
		// task is made.
		task.setParams(useOldDomain() ? getParamsOld(getMd5Key())
				: getParams(getMd5Key()));
		return task;
	}
	public boolean useOldDomain(){
		return useOld;
	}
}
