// Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo (vendor SDK, not fetchable): its name only.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
