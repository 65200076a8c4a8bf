/*
 * Pins the DateUtil rules the screens rely on. Picker fields are read from a date string by
 * position, with the month counted from 1. Late and early compare only the time of day. The day
 * rules ignore the time, and toDate returns null for text it cannot parse.
 */
package com.sydanix.corelib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void pickerFieldsAreReadByPositionWithOneBasedMonth() {
		String time = "2024-03-09 08:05";
		assertEquals(2024, DateUtil.getYearByTime(time));
		assertEquals(3, DateUtil.getMonthByTime(time));
		assertEquals(9, DateUtil.getDayByTime(time));
		assertEquals(8, DateUtil.getHourByTime(time));
		assertEquals(5, DateUtil.getMinByTime(time));
		// A string that stops after the month still yields 3, so the month is read by its position
		// in the text.
		assertEquals(3, DateUtil.getMonthByTime("2024-03"));
	}

	@Test
	public void lateAndEarlyCompareTheTimeOfDayOnly() {
		long start = DateUtil.toDate("2024-01-02 08:30:00", "yyyy-MM-dd HH:mm:ss").getTime();
		long end = DateUtil.toDate("2024-01-02 17:30:00", "yyyy-MM-dd HH:mm:ss").getTime();
		long lateOtherDay = DateUtil.toDate("2024-05-20 08:31:00", "yyyy-MM-dd HH:mm:ss").getTime();
		long earlyOtherDay = DateUtil.toDate("2024-05-20 17:29:59", "yyyy-MM-dd HH:mm:ss").getTime();
		assertTrue(DateUtil.isLate(lateOtherDay, start));
		// Equal times are not late, so the comparison is strict.
		assertFalse(DateUtil.isLate(start, start));
		assertTrue(DateUtil.isEarly(earlyOtherDay, end));
		// 08:31 plus 10 h is 18:31, which is past 17:30, so it is not early.
		assertFalse(DateUtil.isEarly(lateOtherDay + 10 * 3600 * 1000L, end));
	}

	@Test
	public void dayRulesIgnoreTheTime() {
		// 2024 is a leap year: Feb 27 → 28 → 29 → Mar 1 gives 3 days.
		assertEquals(3, DateUtil.getDayBy2Time("2024-02-27", "2024-03-01"));
		assertTrue(DateUtil.isBeforeDay(DateUtil.toDate("2024-03-01 23:59", "yyyy-MM-dd HH:mm"),
				DateUtil.toDate("2024-03-02 00:01", "yyyy-MM-dd HH:mm")));
		assertFalse(DateUtil.isBeforeDay(DateUtil.toDate("2024-03-02 00:01", "yyyy-MM-dd HH:mm"),
				DateUtil.toDate("2024-03-02 23:59", "yyyy-MM-dd HH:mm")));
		assertTrue(DateUtil.isBirthday(DateUtil.toDate("2024-06-15", "yyyy-MM-dd"),
				DateUtil.toDate("1990-06-15", "yyyy-MM-dd")));
		// Text that does not match the pattern gives null rather than an exception.
		assertEquals(null, DateUtil.toDate("bad", "yyyy-MM-dd"));
	}
}
