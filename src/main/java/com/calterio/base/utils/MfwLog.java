/*
 * Forwards debug, error and warning messages to android.util.Log under the caller's tag.
 */
package com.calterio.base.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class MfwLog {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }
}
