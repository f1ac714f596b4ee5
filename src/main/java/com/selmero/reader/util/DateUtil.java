/*
 * Formats the current clock time and returns the current epoch milliseconds.
 */
package com.selmero.reader.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    // 状态栏时间，如 "上午 09:05"
    public static String getCurrentAMPMTime() {
        // hh is the 12-hour clock from 01 to 12 and a is the locale's AM/PM marker.
        return new SimpleDateFormat("a hh:mm", Locale.CHINA).format(new Date());
    }

    // 当前时间戳（毫秒）
    public static long getFixedTimeStamp() {
        return System.currentTimeMillis();
    }
}
