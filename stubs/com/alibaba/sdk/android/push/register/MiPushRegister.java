// Stand-in for the Alibaba Cloud push SDK's Xiaomi channel register (not served by any registry).
// There is no Xiaomi push channel here: it only logs that nothing was registered.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class MiPushRegister {
    public static void register(Context context, String appId, String appKey) {
        Log.w("MiPushRegister", "register " + appId + ": no Xiaomi push channel in this build");
    }

    public static void unregister(Context context) {
        Log.w("MiPushRegister", "unregister: no Xiaomi push channel in this build");
    }
}
