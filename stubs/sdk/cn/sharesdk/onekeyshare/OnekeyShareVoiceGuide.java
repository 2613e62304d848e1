// Stand-in for the app-customised ShareSDK one-key share panel
// cn.sharesdk.onekeyshare.OnekeyShareVoiceGuide (vendor SDK code, not fetchable).
// show(Context) opens an AlertDialog whose items are, in order: 新浪微博, 腾讯微博, then, when a
// MoreListener is set, 复制 (onCopy) and 纠错 (onError). Choosing a platform "shares" at once and
// reports onComplete(platform, Platform.ACTION_SHARE, {}) to the callback.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import java.util.HashMap;

public class OnekeyShareVoiceGuide {

	public interface MoreListener {
		void onCopy();

		void onError();
	}

	private static final String[] PLATFORMS = { SinaWeibo.NAME, TencentWeibo.NAME };
	private static final String[] PLATFORM_LABELS = { "新浪微博", "腾讯微博" };

	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private MoreListener moreListener;
	private PlatformActionListener callback;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMoreListener(MoreListener moreListener) {
		this.moreListener = moreListener;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/**
	 * Title, text, URLs and image are kept but never sent, so a platform choice reports success
	 * without sharing, whereas ShareSDK's one-key share posts that content to the chosen platform.
	 */
	public void show(final Context context) {
		String[] items = moreListener == null ? PLATFORM_LABELS
				: new String[] { PLATFORM_LABELS[0], PLATFORM_LABELS[1], "复制", "纠错" };
		new AlertDialog.Builder(context).setTitle("分享").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which < PLATFORMS.length) {
					if (callback != null) {
						Platform platform = ShareSDK.getPlatform(context, PLATFORMS[which]);
						callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
					}
				} else if (which == PLATFORMS.length) {
					moreListener.onCopy();
				} else {
					moreListener.onError();
				}
			}
		}).show();
	}
}
