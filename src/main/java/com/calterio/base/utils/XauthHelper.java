/*
 * Declares a single native boolean method, encode, supplied through JNI.
 */
package com.calterio.base.utils;

public class XauthHelper {

    public native boolean encode();
}
