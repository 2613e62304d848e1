/*
 * Holds app-wide static settings. It loads config.properties from the classpath once, at class
 * load, and offers typed lookups over it that fall back to defaults. It also keeps device, screen,
 * app and location values that callers assign directly. The token and user-id getters delegate to
 * LoginCommon while useUniLoginSdk is true, and read the private fields only when it is false. The
 * static block must stay above DEBUG and useUniversalImageLoader: static initializers run in
 * textual order, and those fields read the loaded properties.
 */
package com.calterio.base.common;

import android.location.Location;
import android.os.Environment;

import com.calterio.uniloginsdk.LoginCommon;

import java.io.InputStream;
import java.util.Properties;

public class MfwCommon {

	/**
	 * Stays null when the resource is missing or loading throws; every lookup then yields its
	 * default.
	 */
	private static Properties properties = null;
	static {
		// The try-with-resources closes the stream whether or not loading succeeds.
		try (InputStream in = MfwCommon.class.getClassLoader().getResourceAsStream("config.properties")) {
			if (in != null) {
				properties = new Properties();
				properties.load(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * A missing key gives false, and so does any value other than "true" in any letter case, such
	 * as "yes".
	 */
	public static final boolean DEBUG = MfwCommon.getBooleanProperty("debug", false);

	public static final boolean useUniLoginSdk = true;
	public static final boolean DEBUG_DATA = false;
	public static final boolean useUniversalImageLoader = MfwCommon.getBooleanProperty("useUniversalImageLoader", false);

	/**
	 * Computed once at class load from the external storage root, with a dot-prefixed subdirectory
	 * appended.
	 */
	public static final String PATH_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.mfw/";

	public static final boolean TEST_MODE = false;
	public static final String OAUTH_VERSION = "1.0";
	public static final String SDK_VERSION = "20140507";
	public static final String OAUTH_METHOD = "HMAC-SHA1";
	public static final String X_AUTH_MODE = "client_auth";

	private static String _TokenSecret;
	private static String _OauthToken;
	private static String _GuestTokenSecret = "YOUR_GUEST_TOKEN_SECRET";
	private static String _GuestToken = "YOUR_GUEST_TOKEN";
	private static String _Uid = "";

	/**
	 * While useUniLoginSdk is true this returns the login SDK's value, and a value passed to
	 * setTokenSecret is not read.
	 */
	public static String getTokenSecret() {
		return useUniLoginSdk ? LoginCommon.getTokenSecret() : _TokenSecret;
	}

	public static void setTokenSecret(String TokenSecret) {
		_TokenSecret = TokenSecret;
	}

	public static String getOauthToken() {
		return useUniLoginSdk ? LoginCommon.getOauthToken() : _OauthToken;
	}

	public static void setOauthToken(String OauthToken) {
		_OauthToken = OauthToken;
	}

	public static String getGuestTokenSecret() {
		return useUniLoginSdk ? LoginCommon.getGuestTokenSecret() : _GuestTokenSecret;
	}

	public static void setGuestTokenSecret(String GuestTokenSecret) {
		_GuestTokenSecret = GuestTokenSecret;
	}

	public static String getGuestToken() {
		return useUniLoginSdk ? LoginCommon.getGuestToken() : _GuestToken;
	}

	public static void setGuestToken(String GuestToken) {
		_GuestToken = GuestToken;
	}

	public static String getUid() {
		return useUniLoginSdk ? LoginCommon.getUid() : _Uid;
	}

	public static void setUid(String uid) {
		_Uid = uid;
	}

	public static String getProperty(String name) {
		return getProperty(name, null);
	}

	/**
	 * A key that is present with an empty value returns the empty string, not the default. Only an
	 * absent key or an absent file falls back.
	 */
	public static String getProperty(String name, String defaultValue) {
		String value = null;
		if (properties != null) {
			value = properties.getProperty(name);
		}
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	public static Integer getIntegerProperty(String name) {
		return getIntegerProperty(name, null);
	}

	public static Properties getProperties() {
		return properties;
	}

	/**
	 * Looks the key up without a default, so a missing key and an unparsable value both return
	 * defaultValue: "12" gives 12, and "12a" gives defaultValue.
	 */
	public static Integer getIntegerProperty(String name, Integer defaultValue) {
		String value = getProperty(name);
		if (value != null) {
			try {
				return Integer.valueOf(value);
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	public static Long getLongProperty(String name) {
		return getLongProperty(name, null);
	}

	public static Long getLongProperty(String name, Long defaultValue) {
		String value = getProperty(name);
		if (value != null) {
			try {
				return Long.valueOf(value);
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	/**
	 * Returns null for a missing key, so unboxing the result into a boolean would throw.
	 */
	public static Boolean getBooleanProperty(String name) {
		return getBooleanProperty(name, null);
	}

	/**
	 * Boolean.valueOf never throws, so the default is used only for a missing key: "TRUE" gives
	 * true, and "1" gives false.
	 */
	public static Boolean getBooleanProperty(String name, Boolean defaultValue) {
		String value = getProperty(name);
		if (value != null) {
			try {
				return Boolean.valueOf(value);
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	/**
	 * 请求的APP版本号
	 */
	public static int _AppVerCode;
	/**
	 * 请求的APP版本名称
	 */
	public static String _AppVerName;
	/**
	 * 系统版本
	 */
	public static String _SysVer;
	/**
	 * 请求渠道
	 */
	public static String _Channel;
	/**
	 * 当前的应用名标识
	 */
	public static String _AppCode;
	/**
	 * 请求设备信息
	 */
	public static String DEVICE_ID = null;
	/**
	 * 设备类型
	 */
	public final static String DEVICE_TYPE = "android";

	/**
	 * 屏幕密度
	 */
	public static float _Density = 240.0f;
	/**
	 * 屏幕宽度
	 */
	public static int _ScreenWidth;
	/**
	 * 屏幕高度
	 */
	public static int _ScreenHeight;

	public static final int DEFAULT_DENSITY = 2;

	public static String _OpenUuid;

	/**
	 * HTTP请求的DEBUG标记
	 */
	public static final String HTTP_DEBUG_FLAG = "0";

	/**
	 * App的SD卡根目录
	 */
	public static String appDir;
	/**
	 * 记录当前用户的地理位置
	 */
	public static Location userLocation;
}
