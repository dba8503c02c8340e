/*
 * Date and time helpers: a same-day test done through Calendar fields, and a clock-style formatter
 * that turns seconds into "mm:ss" or "hh:mm:ss" using two-digit padding.
 */
package com.telvoria.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间帮助类.
 * 
 */
public class TimeUtils {

    /**
     * 判断两个Date是否在同一天.<br/>
     * 利用Calendar类.
     * 
     * @param date1
     *            date1
     * @param date2
     *            date2
     * @return on same day?
     */
    public static boolean isSameDate(final Date date1, final Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);

        // Fields are read in the default time zone; the month and day are compared only after the
        // year matches.
        boolean isSameYear = (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR));
        boolean isSameMonth = isSameYear
                && (calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH));

        return isSameMonth
                && (calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH));
    }


    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0) {
            return "00:00";
        } else {
            // Under an hour gives "mm:ss": 125 gives "02:05". From an hour on gives "hh:mm:ss":
            // 3725 gives minute 62, hour 1, minute 2, second 5, so "01:02:05".
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                // The result is capped: 360000 seconds is 100 hours, which gives "99:59:59".
                if (hour > 99) return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }
    // 格式转换
    public static String unitFormat(int i) {
        String retStr = null;
        // Only 0–9 get a leading zero; negatives are left as they are.
        if (i >= 0 && i < 10) retStr = "0" + Integer.toString(i);
        else retStr = "" + i;
        return retStr;
    }

}
