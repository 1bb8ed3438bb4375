/*
 * Reports which screen of this app is on top of the foreground task, using the activity manager's
 * most recent running task. getActivityStatus maps that top component to a coarse status and
 * returns ACTIVITY_NOTHING when another package is on top or any exception occurs. isChatActivity
 * checks only the class name and lets exceptions propagate.
 */
package com.branolor.woxiao_teacher.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

public class ActivityManagerUtils {

	/**
	 * Each constant carries a string key equal to its own name and an integer code. The codes are
	 * distinct but not in declaration order, so compare getStatus values rather than ordinal().
	 */
	public static enum ActivityStatus {
		ACTIVITY_LOGIN("ACTIVITY_LOGIN", 1),
		ACTIVITY_NOTHING("ACTIVITY_NOTHING",0),
		ACTIVITY_CHAT("ACTIVITY_CHAT",4),
		ACTIVITY_MAIN("ACTIVITY_MAIN",2),
		ACTIVITY_OTHER("ACTIVITY_OTHER",3);

		// 成员变量
		private String statuskeys;
		private int status;

		// 构造方法
		private ActivityStatus(String statuskeys, int status) {
			this.statuskeys = statuskeys;
			this.status = status;
		}

		public int getStatus() {
			return status;
		}

		public String getStatuskeys() {
			return statuskeys;
		}
	}

	public static ActivityStatus getActivityStatus(Context context) {

		// This default is kept when the top package belongs to another app.
		ActivityStatus as = ActivityStatus.ACTIVITY_NOTHING;

		try {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks for at most one task; get(0) throws when the list is empty, and the catch below
			// turns that into ACTIVITY_NOTHING.
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;

			if (cn.getPackageName().equals("com.branolor.woxiao_teacher")) {
				// Any class other than the login screen, the chat screen included, maps to
				// ACTIVITY_MAIN, so ACTIVITY_CHAT and ACTIVITY_OTHER are never returned here.
				if (cn.getClassName().equals(
						"com.branolor.woxiao_teacher.ui.LoginActivity")) {
					as = ActivityStatus.ACTIVITY_LOGIN;
				} else {
					as = ActivityStatus.ACTIVITY_MAIN;
				}
			}
		} catch (Exception e) {
			as = ActivityStatus.ACTIVITY_NOTHING;
		}
		return as;
	}
	
	/**
	 * Unlike getActivityStatus this has no try/catch, so an empty task list throws out of here,
	 * and the package name is not compared.
	 */
	public static boolean isChatActivity(Context context){
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		return cn.getClassName().equals("com.branolor.woxiao_teacher.ui.ChatActivity");
	}
}
