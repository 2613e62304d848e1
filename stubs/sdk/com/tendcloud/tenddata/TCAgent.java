// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent): records nothing.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * TalkingData's TCAgent records page visits, sessions and custom events through these calls. Every
 * body here is empty.
 */
public class TCAgent {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, ?> params) {
    }
}
