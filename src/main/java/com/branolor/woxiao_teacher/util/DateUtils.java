/*
 * Formats and parses dates with SimpleDateFormat, creating a new formatter on each call, and
 * counts calendar days between dates. The parsing methods fall back to the current time on
 * ParseException. The two string helpers that take a pattern first turn a compact
 * yyyyMMdd-prefixed string into dashed form so a dashed pattern can read it.
 */
package com.branolor.woxiao_teacher.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * 按照指定的格式返回现在的时间
	 */
	public static String getCurrentDateTime(String formatStr) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(formatStr);
		String date = sDateFormat.format(new Date());
		return date;
	}
	
	
	/**
	 * Returns an empty string when formatString is not a valid pattern.
	 */
	public static String getDateTimeToString(long time,String formatString){
		Date date=new Date(time);
		String s="";
		try {
			SimpleDateFormat sdf=new SimpleDateFormat(formatString);
			s = sdf.format(date);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return s;
	}
	/**
	 * 字符串按默认格式转换成日期，解析失败时返回当前时间
	 * @param sDate 字符串
	 * @return Date 日期
	 */
	public static Date getStringToDate(String sDate){
		// Uses the default pattern of the device locale, so the input shape this accepts depends
		// on the locale.
		SimpleDateFormat sdf=new SimpleDateFormat();
		Date date;
		try {
			date = sdf.parse(sDate.toString().trim());
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}
		return date;
	}
	
	/**
	 * 日期转换成字符串
	 * @param date 日期
	 * @param formatString 字符串文本格式
	 * @return String 字符串
	 */
	public static String getDateToString(Date date, String formatString){
		SimpleDateFormat sdf=new SimpleDateFormat(formatString);
		return sdf.format(date);
	}
	
	/**
	 * 字符串转换成日期
	 * @param sDate 字符串
	 * @param formatString 字符串文本格式
	 * @return Date 日期
	 */
	public static Date getStringToDate(String sDate, String formatString){
		String str ="";
		// A dash after the first character means the string is already dashed. Otherwise the first
		// eight characters are taken as yyyyMMdd and the rest is appended without a separator, so
		// yyyyMMdd HH:mm:ss becomes yyyy-MM-dd HH:mm:ss. Input shorter than eight characters
		// throws StringIndexOutOfBoundsException.
		if (sDate.indexOf("-")>0){
			str=sDate;
		}
		else{
			str=sDate.substring(0, 4)+"-";
			str+=sDate.substring(4, 6)+"-";
			str+=sDate.substring(6, 8);
			str+=sDate.substring(8, sDate.length());
		}
		SimpleDateFormat sdf=new SimpleDateFormat(formatString);
		Date date;
		try {
			date = sdf.parse(str.toString().trim());
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}
		return date;
	}
	
	/**
	 * 转换时间格式
	 * @param sDate 日期
	 * @return String 字符串 formatString 日期格式
	 */
	public static String getDateToString(String sDate,String formatString){
		String str = "";
		if (sDate.indexOf("-")>0){
			str=sDate;
		}
		else{
			str=sDate.substring(0, 4)+"-";
			str+=sDate.substring(4, 6)+"-";
			str+=sDate.substring(6, 8);
			str+=sDate.substring(8, sDate.length());
		}
		SimpleDateFormat sdf=new SimpleDateFormat(formatString);
		String s;
		try {
			// Parsing and then formatting with the same pattern normalizes the text; on failure
			// the current time is formatted instead.
			Date date=sdf.parse(str);
			s = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			Date date = new Date();
			s = sdf.format(date);
		}
		return s;
	}
	
	/**
	 * 当前系统时间
	 * @return
	 */
	public static Date getNowDate(){
		Calendar calendar=Calendar.getInstance();
		return calendar.getTime();
	}
	
	/**
	 * Counts calendar-day boundaries between the two dates in either argument order, ignoring the
	 * time of day. It returns -1 only when an exception occurs, for example with a null date.
	 */
	public static int diffDays(Date date1, Date date2) {
		
		int difDays = -1;

		try {
			Calendar cal1 = Calendar.getInstance();
			Calendar cal2 = Calendar.getInstance();
			// The earlier date always goes into cal1, so the result is never negative.
			if (date1.after(date2)) {
				cal1.setTime(date2);
				cal2.setTime(date1);
			} else {
				cal1.setTime(date1);
				cal2.setTime(date2);
			}

			int year1 = cal1.get(Calendar.YEAR);
			int year2 = cal2.get(Calendar.YEAR);

			int d1 = cal1.get(Calendar.DAY_OF_YEAR);
			int d2 = cal2.get(Calendar.DAY_OF_YEAR);

			int difyear = year2 - year1;

			if (difyear < 0) {
				difyear = -difyear;
			}

			if (difyear == 0) {
				difDays = d2 - d1;
			} else {
				// Across years, the count starts from the day-of-year difference and adds the
				// length of each year from year1 up to year2 - 1. For example, day 365 of a common
				// year to day 1 of the next gives 1 - 365 + 365 = 1.
				difDays = d2 - d1;
				for (int y = year1; y < year2; y++) { // the days of each year, 366 in a leap year
					cal1.set(Calendar.YEAR, y);
					difDays += cal1.getActualMaximum(Calendar.DAY_OF_YEAR);
				}
			}
			return difDays;
		} catch (Exception e) {
			return difDays;
		}
	}
	
	/**
	 * Inclusive count, so two dates on the same day give 1.
	 */
	public static int hasDays(Date beginDate,Date endDate){
		return DateUtils.diffDays(beginDate,endDate)+1;
	}
}
