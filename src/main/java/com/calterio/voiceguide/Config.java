/*
 * Holds mutable app-wide statics that screens read and write directly, plus a login flag that
 * getLoginState keeps in step with LoginCommon.
 */
package com.calterio.voiceguide;

import com.calterio.base.common.MfwCommon;
import com.calterio.uniloginsdk.LoginCommon;

/**
 * App-wide settings. The MfwCommon statics (density, screen size, channel, versions, device id) are
 * inherited, so Config._Channel and MfwCommon._Channel are the same field.
 */
public class Config extends MfwCommon {

	/** Status bar height in px; measured by the screens that need it. */
	public static int STATUS_BAR_HEIGHT = 0;

	/** Bottom tab bar height in px; measured by BottomBar. */
	public static int BOTTOM_HEIGHT = 0;

	/** Width to height ratio of a package cover. */
	public static final float PKGICON_W_TO_H = 2f;

	/** Shows the app wall entries. */
	public static boolean appWallShow = false;

	/** User id of the legacy API. */
	public static String Uid = "";

	/** Background sync runs only while this is true. */
	public static boolean isEnableNetwork = true;

	/** Mirrors getLoginState(); refreshed on every call of getLoginState(). */
	public static boolean _isLogin = false;

	/**
	 * Asks LoginCommon on every call instead of trusting the field; VoiceGuideApplication calls
	 * this at start-up and on every screen resume, so readers of _isLogin see the state as of the
	 * last call.
	 */
	public static boolean getLoginState() {
		_isLogin = LoginCommon.isLogin();
		return _isLogin;
	}
}
