/*
 * Converts colors between ints and strings: parseColor reads either a #AARRGGBB hex string or a
 * plain decimal integer, and toArgbString writes an int back as uppercase #AARRGGBB.
 */
package com.bellatro.wk.sdk.extra.wkforthirdparty.utils;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.util.Log;

import java.util.regex.Pattern;

public class ColorUtils {

    /**
     * 传入的颜色，可以为12,5189,#FFFF708d
     */
    @ColorInt
    public static int parseColor(String color) {
        // Only "#" plus exactly eight hex digits counts as ARGB; "#FF708D" falls through to
        // Integer.parseInt and throws NumberFormatException.
        boolean isArgb = Pattern.matches("#[a-f0-9A-F]{8}", color);
        if (isArgb) {
            return Color.parseColor(color);
        } else {
            return Integer.parseInt(color);
        }
    }

    /**
     * 转Argb的字符串，例如#FFFF708D
     */
    public static String toArgbString(@ColorInt int color) {
        StringBuffer sb = new StringBuffer();
        String a = Integer.toHexString(Color.alpha(color));
        String r = Integer.toHexString(Color.red(color));
        String g = Integer.toHexString(Color.green(color));
        String b = Integer.toHexString(Color.blue(color));
        // Each channel is padded to two digits, so alpha 0x5 becomes "05" and the result is always
        // nine characters long.
        a = a.length() == 1 ? ("0" + a) : a;
        r = r.length() == 1 ? ("0" + r) : r;
        g = g.length() == 1 ? ("0" + g) : g;
        b = b.length() == 1 ? ("0" + b) : b;
        sb.append("#")
                .append(a.toUpperCase())
                .append(r.toUpperCase())
                .append(g.toUpperCase())
                .append(b.toUpperCase());

        Log.d(ColorUtils.class.getSimpleName(), sb.toString());
        return sb.toString();
    }


}
