/*
 * Process-wide analytics settings held in static fields; EventSender reads _LaunchGuid when it
 * builds each event.
 */
package com.calterio.base.statistics.common;

import android.content.Context;

public class StatCommon {

    public static Context _Context;

    /**
     * true: every event is sent as it happens; false: events wait in memory for sendCache.
     */
    public static boolean _RealTimeSendMode = false;

    /**
     * Id of the current launch, sent with each event.
     */
    public static String _LaunchGuid;
}
