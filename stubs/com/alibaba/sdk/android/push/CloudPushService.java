// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push, not served by any registry).
// No push service is rebuilt here: there is no push channel, so registering, binding and unbinding
// report failure through the callback and the device has no id.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.util.Log;

public class CloudPushService {
    public static final String NO_SERVICE = "NO_PUSH_SERVICE";
    private static final String TAG = "CloudPushService";
    private int logLevel;

    /** 0 logs nothing; any higher level logs each failure reported. */
    public void setLogLevel(int level) {
        logLevel = level;
    }

    public void register(Context context, CommonCallback callback) {
        fail("register", callback);
    }

    /** Empty: the device never registered with a push service. */
    public String getDeviceId() {
        return "";
    }

    public void bindAccount(String account, CommonCallback callback) {
        fail("bindAccount " + account, callback);
    }

    public void unbindAccount(CommonCallback callback) {
        fail("unbindAccount", callback);
    }

    private void fail(String what, CommonCallback callback) {
        String message = what + ": no push service in this build";
        if (logLevel > 0) {
            Log.w(TAG, message);
        }
        callback.onFailed(NO_SERVICE, message);
    }
}
