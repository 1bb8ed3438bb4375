// Stand-in for StringUtil of the Alibaba mobile services common library (not served by any registry).
package com.alibaba.sdk.android.ams.common.util;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
