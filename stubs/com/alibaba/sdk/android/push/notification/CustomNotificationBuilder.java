// Stand-in for the Alibaba Cloud push SDK's registry of custom notification styles (not served by
// any registry). It keeps the styles by id; with no push service, no notification ever uses them.
package com.alibaba.sdk.android.push.notification;

import java.util.HashMap;
import java.util.Map;

public class CustomNotificationBuilder {
    private static final CustomNotificationBuilder INSTANCE = new CustomNotificationBuilder();
    private final Map<Integer, BasicCustomPushNotification> styles = new HashMap<Integer, BasicCustomPushNotification>();

    public static CustomNotificationBuilder getInstance() {
        return INSTANCE;
    }

    /** Returns false (and keeps nothing) for a null style. */
    public synchronized boolean setCustomNotification(int id, BasicCustomPushNotification notification) {
        if (notification == null) {
            return false;
        }
        styles.put(id, notification);
        return true;
    }
}
