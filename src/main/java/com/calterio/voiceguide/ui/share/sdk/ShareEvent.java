/*
 * The first share overload only copies the item's fields into a panel. The second creates the
 * panel, fills it through the first, optionally connects its platform callbacks to a
 * ShareEventListener with a status and a channel code, and shows it.
 */
package com.calterio.voiceguide.ui.share.sdk;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShareVoiceGuide;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import java.util.HashMap;

/**
 * Fills the share panel from a ShareModelItem.
 */
public class ShareEvent {

	/**
	 * Status codes passed as the type argument of onShareEnd.
	 */
	public static final int STATUS_FAILED = 0;
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_CANCELED = 2;

	/**
	 * Channel codes returned by getChannel; 0 stands for any other platform.
	 */
	public static final int CHANNEL_SINA_WEIBO = 1;
	public static final int CHANNEL_TENCENT_WEIBO = 2;

	/**
	 * Copies the item into the panel; the caller sets its listeners and shows it.
	 */
	public static void share(OnekeyShareVoiceGuide oks, Context context, ShareModelItem item) {
		oks.setTitle(item.getTitle());
		oks.setTitleUrl(item.getTitleUrl());
		oks.setText(item.getText());
		oks.setImageUrl(item.getRemoteImage());
		// The item's wxUrl becomes the panel's url, just as its remoteImage became the image URL
		// above.
		oks.setUrl(item.getWxUrl());
	}

	/**
	 * Shows a panel for the item and reports the outcome to the listener, if any.
	 */
	public static void share(Context context, ShareModelItem item, final ShareEventListener listener) {
		OnekeyShareVoiceGuide oks = new OnekeyShareVoiceGuide();
		share(oks, context, item);
		// With no listener, no callback is set and the outcome is not reported anywhere.
		if (listener != null) {
			oks.setCallback(new PlatformActionListener() {
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					listener.onShareEnd(STATUS_SUCCESS, "", getChannel(platform));
				}

				@Override
				public void onError(Platform platform, int action, Throwable t) {
					// A null throwable gives ""; a throwable with no message gives the text "null"
					// through String.valueOf.
					listener.onShareEnd(STATUS_FAILED, t == null ? "" : String.valueOf(t.getMessage()), getChannel(platform));
				}

				@Override
				public void onCancel(Platform platform, int action) {
					listener.onShareEnd(STATUS_CANCELED, "", getChannel(platform));
				}
			});
		}
		oks.show(context);
	}

	public static int getChannel(Platform platform) {
		// Matched by platform name: a SinaWeibo platform gives 1, TencentWeibo gives 2, and
		// anything else gives 0.
		if (SinaWeibo.NAME.equals(platform.getName())) {
			return CHANNEL_SINA_WEIBO;
		} else if (TencentWeibo.NAME.equals(platform.getName())) {
			return CHANNEL_TENCENT_WEIBO;
		}
		return 0;
	}
}
