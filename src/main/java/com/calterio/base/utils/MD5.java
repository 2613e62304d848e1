/*
 * Computes the MD5 digest of a string and writes it out as hex.
 */
package com.calterio.base.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    public MD5() {
    }

    /**
     * The MD5 of the UTF-8 bytes of text as 32 upper-case hex digits.
     */
    public String getMD5ofStr(String text) {
        try {
            // Null text throws NullPointerException here; the checked exceptions below are
            // rethrown unchecked, so callers need no try block.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Masking with 0xf drops the sign extension of negative bytes: byte 0xAF gives the
                // nibbles 10 and 15, written "af" and later upper-cased to "AF".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
