// Stand-in for OSSLog of the Alibaba OSS SDK as the VOD upload SDK bundles it (the served OSS SDKs
// have no logD/logE).
package com.alibaba.sdk.android.oss.common;

import android.util.Log;

public class OSSLog {
    private static final String TAG = "OSS-Android-SDK";

    public static void logD(String msg) {
        Log.d(TAG, msg);
    }

    public static void logE(String msg) {
        Log.e(TAG, msg);
    }
}
