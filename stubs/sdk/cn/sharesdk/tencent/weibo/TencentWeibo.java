// Stand-in for ShareSDK's cn.sharesdk.tencent.weibo.TencentWeibo (vendor SDK, not fetchable): its name only.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {

	public static final String NAME = "TencentWeibo";
}
