// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (vendor SDK, not fetchable): hands out
// stand-in platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}
}
