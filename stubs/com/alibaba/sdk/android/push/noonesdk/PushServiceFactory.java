// Stand-in for the Alibaba Cloud push SDK entry point (not served by any registry): hands out the
// one CloudPushService stand-in.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService service;

    public static synchronized void init(Context context) {
        if (service == null) {
            service = new CloudPushService();
        }
    }

    /** The service made by init; null before init, as with the SDK. */
    public static synchronized CloudPushService getCloudPushService() {
        return service;
    }
}
