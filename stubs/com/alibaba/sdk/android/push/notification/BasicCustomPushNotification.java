// Stand-in for the Alibaba Cloud push SDK's notification style (not served by any registry).
package com.alibaba.sdk.android.push.notification;

public class BasicCustomPushNotification {
    private boolean buildWhenAppInForeground = true;

    public void setBuildWhenAppInForeground(boolean build) {
        buildWhenAppInForeground = build;
    }
}
