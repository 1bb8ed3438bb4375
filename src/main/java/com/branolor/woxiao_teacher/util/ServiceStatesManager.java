/*
 * Checks whether the app's core service is among the running services, and starts any service by
 * its class.
 */
package com.branolor.woxiao_teacher.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

public class ServiceStatesManager {
	public static boolean isServiceRunning(Context ctx) {
		ActivityManager manager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans at most 200 running services and matches on the fully qualified class name only.
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(200)) {
			if ("com.branolor.woxiao_teacher.CoreService".equals(info.service
					.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static void startService(Context ctx, Class<?> clazz) {
		Intent s = new Intent(ctx, clazz);
		// Starting a service that is already running creates no second instance; it delivers
		// another start command.
		ctx.startService(s);
	}
}
