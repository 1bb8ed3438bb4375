/*
 * Holds one partial wake lock for the app so the CPU keeps running while the screen may turn off.
 * getInstance builds a single shared manager from the first Context it receives, and
 * acquireWakeLock and releaseWakeLock toggle the lock. A null wakeLock means the next acquire
 * creates a fresh lock.
 */
package com.branolor.woxiao_teacher.util;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockManager {
	private Context mContext;
	public static WakeLockManager instance = null;
	private PowerManager.WakeLock wakeLock = null;

	public WakeLockManager(Context c) {
		this.mContext = c;
	}

	/**
	 * Later calls return the same manager and ignore their Context argument.
	 */
	public static WakeLockManager getInstance(Context c) {
		if (instance == null) {
			synchronized (WakeLockManager.class) {
				if (instance == null) {
					instance = new WakeLockManager(c);
				}
			}
		}
		return instance;
	}

	public void acquireWakeLock() {
		if (wakeLock == null) {
			LogUtil.d("WakeLockManager", "Acquiring wake lock");
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire();
		}
	}

	public void releaseWakeLock() {
		if ((wakeLock != null) && (wakeLock.isHeld())) {
			LogUtil.d("WakeLockManager", "release wake lock");
			wakeLock.release();
			wakeLock = null;
		}
	}
}
