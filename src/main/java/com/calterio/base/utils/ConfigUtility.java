/*
 * Provides static get and put helpers for booleans, longs and strings in one private preferences
 * file, reached through the application instance so that callers need no Context. Each put commits
 * synchronously, blocking until the write finishes.
 */
package com.calterio.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calterio.base.MfwBaseApplication;

/**
 * Settings kept in one SharedPreferences file ("config") of the application.
 */
public class ConfigUtility {

    public static final String PREFS_NAME = "config";

    private static SharedPreferences prefs() {
        // Looked up on every call; the framework caches the instance per name.
        // MfwBaseApplication.getInstance() must already be set, so this works only after the
        // application's onCreate has run.
        return MfwBaseApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }
}
