/*
 * Formats, parses and compares dates with a new SimpleDateFormat for each call, in the default
 * locale and time zone. Day, month and time-of-day comparisons format both sides with a
 * fixed-width pattern and compare the strings.
 */
package com.sydanix.corelib.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：格式化、解析与比较
 */
public class DateUtil {

	public static String getDateStr(Date date, String format) {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
		return new SimpleDateFormat(format).format(date);
	}

	public static String getDateStr(long millis, String format) {
		return getDateStr(new Date(millis), format);
	}

	/**
	 * 按格式解析，解析失败返回null
	 */
	public static Date toDate(String str, String format) {
		try {
			// An invalid pattern still throws IllegalArgumentException; only text that does not
			// match the pattern returns null.
			return new SimpleDateFormat(format).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/** yyyy-MM-dd */
	public static String getCurrDate() {
		return getDateStr(new Date(), "yyyy-MM-dd");
	}

	/** yyyy年MM月dd日 */
	public static String getCurrDate1() {
		return getDateStr(new Date(), "yyyy年MM月dd日");
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String getCurrTime() {
		return getDateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/** 按格式取当前时间，格式为null时为yyyyMMddHHmmss */
	public static String getCurrDateTime(String format) {
		return getDateStr(new Date(), format == null ? "yyyyMMddHHmmss" : format);
	}

	/** yyyy */
	public static String getCurrYear() {
		return getDateStr(new Date(), "yyyy");
	}

	/** MM，两位 */
	public static String getCurrMonth() {
		return getDateStr(new Date(), "MM");
	}

	// 以下从"yyyy-MM-dd HH:mm"格式（可只含前段）的字符串中按位置取值，月份从1开始
	public static int getYearByTime(String time) {
		// Offsets 0-3 hold the year, 5-6 the month, 8-9 the day, 11-12 the hour and 14-15 the
		// minute; a string too short for the field throws StringIndexOutOfBoundsException.
		return Integer.parseInt(time.substring(0, 4));
	}

	public static int getMonthByTime(String time) {
		return Integer.parseInt(time.substring(5, 7));
	}

	public static int getDayByTime(String time) {
		return Integer.parseInt(time.substring(8, 10));
	}

	public static int getHourByTime(String time) {
		return Integer.parseInt(time.substring(11, 13));
	}

	public static int getMinByTime(String time) {
		return Integer.parseInt(time.substring(14, 16));
	}

	/**
	 * 两个yyyy-MM-dd日期相隔的天数（结束减开始）
	 */
	public static int getDayBy2Time(String startTime, String endTime) {
		Date start = toDate(startTime, "yyyy-MM-dd");
		Date end = toDate(endTime, "yyyy-MM-dd");
		// Rounding absorbs days of 23 or 25 hours across a clock change, e.g. 23 h / 24 h = 0.96,
		// which rounds to 1.
		return (int) Math.round((end.getTime() - start.getTime()) / (24 * 60 * 60 * 1000d));
	}

	/**
	 * 日期标题：今天、昨天，其余为yyyy-MM-dd
	 */
	public static String getDateText(Context context, long millis) {
		Date date = new Date(millis);
		// Yesterday starts as now minus one calendar day; only its date part matters to isSameDay.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		if (isSameDay(date, new Date())) {
			return "今天";
		} else if (isSameDay(date, yesterday.getTime())) {
			return "昨天";
		}
		return getDateStr(date, "yyyy-MM-dd");
	}

	public static boolean isSameDay(Date date1, Date date2) {
		// Fixed-width yyyyMMdd strings are equal exactly when year, month and day agree in the
		// default zone.
		return getDateStr(date1, "yyyyMMdd").equals(getDateStr(date2, "yyyyMMdd"));
	}

	public static boolean isSameMonth(Date date1, Date date2) {
		return getDateStr(date1, "yyyyMM").equals(getDateStr(date2, "yyyyMM"));
	}

	/**
	 * date1所在的日期早于date2所在的日期（只比较年月日）
	 */
	public static boolean isBeforeDay(Date date1, Date date2) {
		// Fixed-width digits sort as text in date order, so compareTo works like comparing days.
		return getDateStr(date1, "yyyyMMdd").compareTo(getDateStr(date2, "yyyyMMdd")) < 0;
	}

	public static boolean isBeforeTime(Date date1, Date date2) {
		// Compares full instants to the millisecond, unlike isBeforeDay.
		return date1.before(date2);
	}

	/**
	 * 月、日相同即为生日
	 */
	public static boolean isBirthday(Date today, Date birthday) {
		return getDateStr(today, "MMdd").equals(getDateStr(birthday, "MMdd"));
	}

	/**
	 * 打卡时刻晚于上班时刻即迟到（只比较时分秒）
	 */
	public static boolean isLate(long clockTime, long workStartTime) {
		// The date is ignored: clocking in at 090501 against a start of 090000 is late, and an
		// equal time is not.
		return getDateStr(clockTime, "HHmmss").compareTo(getDateStr(workStartTime, "HHmmss")) > 0;
	}

	/**
	 * 打卡时刻早于下班时刻即早退（只比较时分秒）
	 */
	public static boolean isEarly(long clockTime, long workEndTime) {
		// An equal time is not early, but 175959 against an end of 180000 is.
		return getDateStr(clockTime, "HHmmss").compareTo(getDateStr(workEndTime, "HHmmss")) < 0;
	}
}
