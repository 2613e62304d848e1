// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (vendor SDK, not fetchable). No network:
// authorize and followFriend report onComplete at once; the bound state is kept in the
// SharedPreferences file "sharesdk_stub" under the platform name.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_FOLLOWING_USER = 6;
	public static final int ACTION_SHARE = 9;

	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** True once authorize() succeeded and until removeAccount(). */
	public boolean isValid() {
		return prefs().getBoolean(name, false);
	}

	/**
	 * Binds at once and calls onComplete synchronously; real ShareSDK runs the platform's
	 * authorization and may report onError or onCancel, which are never called here.
	 */
	public void authorize() {
		prefs().edit().putBoolean(name, true).commit();
		complete(ACTION_AUTHORIZING);
	}

	public void removeAccount() {
		prefs().edit().remove(name).commit();
	}

	public void followFriend(String account) {
		complete(ACTION_FOLLOWING_USER);
	}

	private void complete(int action) {
		if (listener != null) {
			listener.onComplete(this, action, new HashMap<String, Object>());
		}
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("sharesdk_stub", Context.MODE_PRIVATE);
	}
}
