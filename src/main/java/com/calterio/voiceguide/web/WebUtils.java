/*
 * Builds the user-agent string: app code and version, an SDK tag, then a browser-style
 * Mozilla/WebKit tail with the system version; empty config values are left out but their labels
 * stay, e.g. "mfwappver/ mfwsdk/".
 */
package com.calterio.voiceguide.web;

import android.text.TextUtils;

import com.calterio.voiceguide.Config;

public class WebUtils {

	public static String getUA() {
		String UG = "";
		UG += "mfwappcode/";
		UG += "com.calterio.voiceguide";
		UG += " mfwappver/";
		if (!TextUtils.isEmpty(Config._AppVerName))
			UG += Config._AppVerName;
		UG += " mfwsdk/";
		UG += "20130419";
		UG += " Mozilla/5.0 (Android ";
		if (!TextUtils.isEmpty(Config._SysVer)) {
			UG += Config._SysVer;
		}
		UG += "; CPU Android) AppleWebKit/536.26 (KHTML, like Gecko) Mobile/10B141";
		return UG;
	}
}
