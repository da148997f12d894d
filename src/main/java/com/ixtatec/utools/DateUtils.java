/*
 * Turns timestamps into date or time strings. Each longTimeConvert method multiplies its input by
 * milli and formats the result with its own pattern, using a new SimpleDateFormat on each call
 * with the default time zone and locale. dateFormat formats a Date with any pattern, such as the
 * public constants.
 */
package com.ixtatec.utools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * Multiplier applied to every timestamp; with 1 the inputs are epoch milliseconds, while 1000
     * would accept seconds.
     */
    private static long milli = 1;  //时间戳倍率
    public static String MM_DD = "MMM dd";
    public static String EEE_DD_MMM_YYYY = "EEE, dd MMM yyyy";
    public static String DD_MMM = "dd MMM";
    public static String DD_MM_YYYY = "dd/MM/yyyy";
    /**
     * Lowercase hh is a 12-hour field without an am/pm marker in this pattern, so 13:05 prints as
     * 01:05; the same holds for YYYY_MM_DD_HH_MM and HH_MM, while YYYY_MM_DD_HH_MM_SS uses 24-hour
     * HH.
     */
    public static String DD_MM_YYYY_hh_mm = "dd/MM/yyyy hh:mm";
    public static String DD_MMM_YYYY = "dd MMM yyyy";
    public static String DD_MMM_YYYY_HH_MM_A = "dd MMM yyyy, hh:mm a";
    public static String YYYY_MM_DD = "yyyy-MM-dd";
    public static String YYYY_MM_DD_HH_MM = "yyyy-MM-dd hh:mm";
    public static String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public static String HH_MM = "hh:mm";
    public static String HH_MM_A = "hh:mm a";

    /**
     * 毫秒时间戳转化成日期格式
     */
    public static String longTimeConvert(long times) {
        // Example: 0 gives "1970-01-01 00:00" in UTC, shifted by the device's default time zone.
        long millis = times * milli;
        // A new formatter per call means no SimpleDateFormat instance, which is not thread-safe,
        // is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(millis));
    }

    public static String longTimeConvertDate(long times) {
        long millis = times * milli;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(millis));
    }

    public static String longTimeConvertMonthDay(long times) {
        long millis = times * milli;
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        return sdf.format(new Date(millis));
    }

    public static String longTimeConvertMonth(long times) {
        long millis = times * milli;
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        return sdf.format(new Date(millis));
    }

    public static String longTimeConvertDay(long times) {
        long millis = times * milli;
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        return sdf.format(new Date(millis));
    }

    public static String longTimeConvertTime(long times) {
        long millis = times * milli;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(millis));
    }

    public static String longTimeConvertHours(long times) {
        long millis = times * milli;
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        return sdf.format(new Date(millis));
    }

    /**
     * The format must be a valid SimpleDateFormat pattern, otherwise the constructor throws
     * IllegalArgumentException.
     */
    public static String dateFormat(Date date, String format){
        return new SimpleDateFormat(format).format(date);
    }
}
