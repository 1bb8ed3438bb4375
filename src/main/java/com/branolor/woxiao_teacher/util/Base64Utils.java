package com.branolor.woxiao_teacher.util;

import android.util.Base64;

/**
 * Base64编码
 */
public class Base64Utils {

    /**
     * One line, no line breaks, so the text can go into an HTTP header.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        // Uses the same flag as encode, so encode output decodes back to the same bytes.
        return Base64.decode(str, Base64.NO_WRAP);
    }
}
