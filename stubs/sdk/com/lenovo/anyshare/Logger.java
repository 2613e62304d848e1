// Stand-in for the AnyShare SDK (com.lenovo.anyshare): only the members the app code calls.
package com.lenovo.anyshare;

import android.util.Log;

public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
