/*
 * Formats dates, epoch-millisecond times and durations as text using the device's default locale.
 */
package com.telvoria.date;

import android.text.format.DateFormat;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateCommonUtils {
    
    /**
     * Convert a date to string
     *
     * @param date
     * @return
     */
    public static String dateToString(java.sql.Date date) {
        return dateToString(date, "yyyy-MM-dd HH:mm:ss");
    }
    
    /**
     * Convert a date to string with given date format
     *
     * @param date
     * @param format
     * @return
     */
    public static String dateToString(java.sql.Date date, String format) {
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            String sDate = sdf.format(date);
            return sDate;
        } else {
            return "";
        }
    }
    
    /**
     * Formats epoch milliseconds with Android's DateFormat pattern syntax; any exception thrown
     * while formatting is swallowed and the method returns "".
     */
    public static String dateToStringFromLong(long date, String format) {
        String strItemDate = "";
        try {
            strItemDate = (String) DateFormat.format(format, date);
        } catch (Exception ex) {
        }
        return strItemDate;
    }
    
    /**
     * Splits total seconds into unpadded hours plus two-digit minutes and seconds; for example
     * 3725 gives hours 1, minutes 62-60=2, seconds 3725-3600-120=5, so "1:02:05".
     */
    public static String durationInSecondsToString(int durationInSeconds) {
        int hours = durationInSeconds / 3600;
        int minutes = (durationInSeconds / 60) - (hours * 60);
        int seconds = durationInSeconds - (hours * 3600) - (minutes * 60);
        return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
    }
    
    public static Date getDateFromLong(long date) {
        return new java.sql.Date(date);
    }
}
