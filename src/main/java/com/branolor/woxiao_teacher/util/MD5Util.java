/*
 * Computes the lower-case hex MD5 of a text's UTF-8 bytes in one static method that keeps no
 * state.
 */
package com.branolor.woxiao_teacher.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5Util {

    /**
     * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String stringToMD5(String string) {
        byte[] hash;
        try {
            // Both checked exceptions are rethrown unchecked, because every Java platform must
            // provide MD5 and UTF-8, so callers need no try block.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Each byte gives two digits, high nibble first. Masking with 0xF drops the sign bits
            // that >> brings in, so byte -93 (0xA3) yields "a3".
            hex.append(Character.forDigit((b >> 4) & 0xF, 16));
            hex.append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
