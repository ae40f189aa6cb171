// Replacement for com.dream.library (not served by any registry): date formatting and relative time texts, written from the app's calls.
package com.dream.library.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AbDateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String convertMillis2DateStr(long millis, String pattern) {
        return convertDate2Str(new Date(millis), pattern);
    }

    public static String convertDate2Str(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String friendlyTime(long millis) {
        long ago = System.currentTimeMillis() - millis;
        if (ago < MINUTE) {
            return "刚刚";
        } else if (ago < HOUR) {
            return ago / MINUTE + "分钟前";
        } else if (ago < DAY) {
            return ago / HOUR + "小时前";
        } else if (ago < 30 * DAY) {
            return ago / DAY + "天前";
        }
        return convertMillis2DateStr(millis, "yyyy-MM-dd");
    }
}
