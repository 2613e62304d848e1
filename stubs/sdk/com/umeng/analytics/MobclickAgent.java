// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): records nothing and has
// no online config parameters.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
    }

    /**
     * This stub always returns null. Umeng returns the value of an online parameter fetched from
     * its server.
     */
    public static String getConfigParams(Context context, String key) {
        return null;
    }
}
