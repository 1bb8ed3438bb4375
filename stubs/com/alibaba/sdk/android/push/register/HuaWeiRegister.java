// Stand-in for the Alibaba Cloud push SDK's Huawei channel register (not served by any registry).
// There is no Huawei push channel here: it only logs that nothing was registered.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class HuaWeiRegister {
    public static void register(Context context) {
        Log.w("HuaWeiRegister", "register: no Huawei push channel in this build");
    }
}
