/*
 * Stores a directory path in a static field through setDATA_CACHE_DIRECTORY.
 */
package com.calterio.base.statistics.utils;

public class DataCache {

    private static String DATA_CACHE_DIRECTORY;

    public static void setDATA_CACHE_DIRECTORY(String directory) {
        DATA_CACHE_DIRECTORY = directory;
    }
}
