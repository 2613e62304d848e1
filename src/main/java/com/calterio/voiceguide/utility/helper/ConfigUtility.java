package com.calterio.voiceguide.utility.helper;

/**
 * Settings of the app; the values live in com.calterio.base.utils.ConfigUtility's preferences.
 */
public class ConfigUtility {

	public static boolean getBoolean(String key, boolean defValue) {
		return com.calterio.base.utils.ConfigUtility.getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		com.calterio.base.utils.ConfigUtility.putBoolean(key, value);
	}
}
