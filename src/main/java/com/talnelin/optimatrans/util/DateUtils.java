/*
 * Formats times as epoch seconds, relative day labels or duration strings, parsing string input
 * with the yyyy-MM-dd HH:mm:ss pattern. The string-parsing methods return an empty string instead
 * of throwing when parsing fails.
 */
package com.talnelin.optimatrans.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class DateUtils {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 当前时间(秒)
     */
    public static long dateTolong() {
        // Integer division drops the milliseconds.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 按天显示：今天、昨天、两天前，更早的显示日期
     */
    public static String formatDateTime(String time) {
        try {
            // A fresh formatter per call avoids sharing SimpleDateFormat, which is not
            // thread-safe.
            Date date = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
            Calendar day = Calendar.getInstance();
            day.setTime(date);
            Calendar today = Calendar.getInstance();
            // today moves back one day per label, so the three passes compare against today,
            // yesterday and the day before; a time from two calendar days ago matches on the third
            // pass.
            for (String label : new String[]{"今天", "昨天", "两天前"}) {
                if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                    return label;
                }
                today.add(Calendar.DAY_OF_MONTH, -1);
            }
            // Older times and future times fall through to the plain date.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
        } catch (Exception e) {
            // Catches parse errors and null input alike.
            return "";
        }
    }

    /**
     * 两个时间(yyyy-MM-dd HH:mm:ss)的时长
     */
    public static String getDistanceTime(String start, String end) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(PATTERN, Locale.CHINA);
            return getDistanceTime(sdf.parse(start).getTime(), sdf.parse(end).getTime());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 两个时间(毫秒)的时长，如 1天2小时3分、2小时3分、3分4秒
     */
    public static String getDistanceTime(long start, long end) {
        // Order-independent: takes the absolute difference, then truncates to whole seconds.
        long diff = Math.abs(end - start) / 1000;
        long day = diff / 86400;
        // Example: 93784 s gives 1 day, 2 hours, 3 min and 4 s; the day form drops the seconds and
        // returns 1天2小时3分.
        long hour = diff % 86400 / 3600;
        long min = diff % 3600 / 60;
        long sec = diff % 60;
        if (day > 0) {
            return day + "天" + hour + "小时" + min + "分";
        }
        if (hour > 0) {
            return hour + "小时" + min + "分";
        }
        // Under one hour the seconds are shown; a zero difference gives 0分0秒.
        return min + "分" + sec + "秒";
    }
}
