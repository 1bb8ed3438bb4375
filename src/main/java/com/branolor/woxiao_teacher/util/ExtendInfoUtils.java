package com.branolor.woxiao_teacher.util;

import android.content.Context;
import android.os.Build;

/**
 * 终端扩展属性: the device the app runs on, sent with Login and Connect. The context is not
 * needed to read it.
 */
public class ExtendInfoUtils {

    private static ExtendInfoUtils instance;

    private final String extendInfo;

    private ExtendInfoUtils() {
        // Build values cannot change while the process runs, so reading them once in the
        // constructor serves every later call.
        extendInfo = Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static synchronized ExtendInfoUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ExtendInfoUtils();
        }
        return instance;
    }

    public String getExtendInfo() {
        return extendInfo;
    }
}
