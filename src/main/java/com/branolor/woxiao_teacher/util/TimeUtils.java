/*
 * Turns timestamps and date strings into short display labels for chat lists and message headers.
 * String input goes through DateUtils.getStringToDate with the fixed pattern yyyy-MM-dd HH:mm:ss,
 * so an unparseable string becomes the current time. getMessageTime and getTimestamp then choose a
 * label by comparing the date's year, month and day fields with today's.
 */
package com.branolor.woxiao_teacher.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	public static String getTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		return format.format(new Date(time));
	}
	public static String getHourAndMin(long time) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(new Date(time));
	}
	
	public static Date getString2Date(String sdate) {
		return DateUtils.getStringToDate(sdate, "yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * An invalid sdate therefore yields the current time, which getTimestamp shows as today's
	 * HH:mm.
	 */
	public static String getShortTime(String sdate){
		Date sTime = DateUtils.getStringToDate(sdate, "yyyy-MM-dd HH:mm:ss");
		return getTimestamp(sTime);
	}

	// 获取聊天时间戳字符串
	public static String getMessageTime(Date date) {

		SimpleDateFormat yearFormmat = new SimpleDateFormat("yyyy");
		SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd");

		Date today = new Date(System.currentTimeMillis());

		int yearOffset = Integer.valueOf(yearFormmat.format(today)) - Integer.valueOf(yearFormmat.format(date));

		// Each field is compared on its own rather than as a total span. For example, with today
		// on the 3rd and the date on the 30th of the previous month, monthOffset is 1 and the full
		// date is shown.
		int monthOffset = Integer.valueOf(monthFormat.format(today)) - Integer.valueOf(monthFormat.format(date));

		int dayOffset = Integer.valueOf(dayFormat.format(today)) - Integer.valueOf(dayFormat.format(date));

		String message_time = null;

		// Only a positive year or month offset selects the full date; a future date gives negative
		// offsets and falls through to the later branches.
		if (yearOffset > 0) { // 不同的年份
			SimpleDateFormat generalFormatter = new SimpleDateFormat("yyyy/MM/dd");
			message_time = generalFormatter.format(date);
		} else if (monthOffset > 0) { // 同年 不同的月份
			SimpleDateFormat generalFormatter = new SimpleDateFormat("yyyy/MM/dd");
			message_time = generalFormatter.format(date);
		} else if (dayOffset == 0) { // 同天
			message_time = "今天";
		} else if (dayOffset > 0 && dayOffset < 2) { // 前一天
			message_time = "昨天";
		} else if (dayOffset > 1 && dayOffset < 7) { // 一周以内
			SimpleDateFormat generalFormatter = new SimpleDateFormat("EEEE");
			message_time = generalFormatter.format(date);
		} else { // 一年内 一周以前

			SimpleDateFormat generalFormatter = new SimpleDateFormat("yyyy/MM/dd");
			message_time = generalFormatter.format(date);
		}

		// Every label gets a space and the HH:mm time appended.
		message_time = message_time + " ";

		SimpleDateFormat generalFormatter = new SimpleDateFormat("HH:mm");
		message_time = message_time
				+ generalFormatter.format(date);

		return message_time;
	}
	
	/**
	 * Uses the same branching as getMessageTime, except that today shows only HH:mm and no time is
	 * appended to the other labels.
	 */
	public static String getTimestamp(Date date) {

		SimpleDateFormat yearFormmat = new SimpleDateFormat("yyyy");
		SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd");

		Date today = new Date(System.currentTimeMillis());

		int yearOffset = Integer.valueOf(yearFormmat.format(today)) - Integer.valueOf(yearFormmat.format(date));

		int monthOffset = Integer.valueOf(monthFormat.format(today)) - Integer.valueOf(monthFormat.format(date));

		int dayOffset = Integer.valueOf(dayFormat.format(today)) - Integer.valueOf(dayFormat.format(date));

		String message_time = null;

		if (yearOffset > 0) { // 不同的年份
			SimpleDateFormat generalFormatter = new SimpleDateFormat("yyyy/MM/dd");
			message_time = generalFormatter.format(date);
		} else if (monthOffset > 0) { // 同年 不同的月份
			SimpleDateFormat generalFormatter = new SimpleDateFormat("yyyy/MM/dd");
			message_time = generalFormatter.format(date);
		} else if (dayOffset == 0) { // 同天
			SimpleDateFormat generalFormatter = new SimpleDateFormat("HH:mm");
			message_time = generalFormatter.format(date);
		} else if (dayOffset > 0 && dayOffset < 2) { // 前一天
			message_time = "昨天";
		} else if (dayOffset > 1 && dayOffset < 7) { // 一周以内
			SimpleDateFormat generalFormatter = new SimpleDateFormat("EEEE");
			message_time = generalFormatter.format(date);
		} else { // 一年内 一周以前

			SimpleDateFormat generalFormatter = new SimpleDateFormat("yyyy/MM/dd");
			message_time = generalFormatter.format(date);
		}

		return message_time;
	}
}
