/*
 * Two string hashes: a lower-case MD5 built on MD5.getMD5ofStr, and a Base64 HMAC-SHA1.
 */
package com.calterio.base.utils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StringUtils {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; used as a file name (cache files, archives).
     */
    public static String md5(String text) {
        // Gives the same 32 hex digits as MD5.getMD5ofStr, lower-cased, so equal text always maps
        // to the same name.
        return new MD5().getMD5ofStr(text).toLowerCase();
    }

    /**
     * The OAuth 1.0 signature: Base64 of the raw HMAC-SHA1 digest of data under key.
     */
    public static String hmacSha1(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            byte[] raw = mac.doFinal(data.getBytes("UTF-8"));
            // The 20-byte digest becomes 28 Base64 characters; NO_WRAP keeps out the line break
            // that the default flags would append.
            return android.util.Base64.encodeToString(raw, android.util.Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
