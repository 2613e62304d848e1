// Stand-in for Baidu's update push com.baidu.push.update.PushUpdate (vendor SDK, not fetchable): does nothing.
package com.baidu.push.update;

import android.content.Context;

public class PushUpdate {

	public static void update(Context context, int iconRes, boolean showNotification) {
	}
}
