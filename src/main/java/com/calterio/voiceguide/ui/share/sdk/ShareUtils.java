/*
 * Looks up a share platform by name through ShareSDK; ShareAuthActivity calls it on every redraw
 * and every click.
 */
package com.calterio.voiceguide.ui.share.sdk;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class ShareUtils {

	/**
	 * The share platform of that name (SinaWeibo.NAME or TencentWeibo.NAME).
	 */
	public static Platform getWeibo(Context context, String platformName) {
		return ShareSDK.getPlatform(context, platformName);
	}
}
