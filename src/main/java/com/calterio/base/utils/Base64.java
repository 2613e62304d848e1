/*
 * Encodes strings to Base64 with Android's encoder on their UTF-8 bytes; NO_WRAP keeps the output
 * on one line.
 */
package com.calterio.base.utils;

import java.io.UnsupportedEncodingException;

public class Base64 {

    /**
     * Base64 of the UTF-8 bytes of text, on one line.
     */
    public static String encodeString(String text) {
        try {
            return android.util.Base64.encodeToString(text.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this branch is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
