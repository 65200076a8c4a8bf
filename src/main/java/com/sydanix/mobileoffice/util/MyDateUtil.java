/*
 * Builds yyyy-MM labels for this month and one or two months back, and a millisecond string for
 * one year ago, all from the device's current time.
 */
package com.sydanix.mobileoffice.util;

import com.sydanix.corelib.util.DateUtil;

import java.util.Calendar;

public class MyDateUtil {

    public static String getThisMonthStr(){
        Calendar c = Calendar.getInstance();
        return DateUtil.getDateStr(c.getTimeInMillis(), "yyyy-MM");
    }

    public static String getLastMonthStr(){
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls the year, so January gives December of the previous year; a day
        // missing in the target month is clamped, which leaves the yyyy-MM label unaffected.
        c.add(Calendar.MONTH,-1);
        return DateUtil.getDateStr(c.getTimeInMillis(), "yyyy-MM");
    }

    public static String getLastLastMonthStr(){
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH,-2);
        return DateUtil.getDateStr(c.getTimeInMillis(), "yyyy-MM");
    }

    public static String getLastYearInMillisStr(){
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR,-1);
        // Returns raw epoch milliseconds as text, not a formatted date.
        return String.valueOf(c.getTimeInMillis());
    }
}
