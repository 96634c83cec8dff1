/*
 * Date helpers. formatDateTime renders epoch milliseconds as a Chinese year-month-day-hour string.
 * formatRelativeTime turns the gap between a date and now into an "N units ago" label by comparing
 * the gap in milliseconds against fixed thresholds and dividing down through the private to*
 * converters.
 */
package com.melvilia.gamesdk.core.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 日期工具类
 */
public class DateUtils {

    private static Map<String, String> CHINESE_NUMBERS = new HashMap<String, String>() {
        {
            put("01", "一");
            put("02", "二");
            put("03", "三");
            put("04", "四");
            put("05", "五");
            put("06", "六");
            put("07", "七");
            put("08", "八");
            put("09", "九");
            put("10", "十");
            put("11", "十一");
            put("12", "十二");
        }
    };

    public static String formatDateTime(long time) {
        String result = "";
        try {
            Date date = new Date(time);
            // Creates a new formatter on each call, using the device's default time zone and a
            // 24-hour HH field.
            DateFormat f = new SimpleDateFormat("yyyy年MM月dd日HH点");
            result = f.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 传入时间相对现在的时间，并根据时差，转换成时间段
     * 例：(1分钟前，5分钟前，两小时前等等)
     *
     * @param futureDateTime
     */
    public static String formatRelativeTime(Date futureDateTime) {
        //当前时间
        Date nowDate = new Date();
        long nowDateTime = nowDate.getTime();
        //计算时间差
        long time = (nowDateTime - futureDateTime.getTime());
        // A date after now makes the gap negative; it falls into the first bucket and shows 1秒前,
        // because every non-positive count is raised to 1.
        String retime;

        //一分钟内
        if (time < 60000) {
            long second = toSeconds(time);
            retime = (second > 0 ? second : 1) + "秒前";
        }
        //45分钟内显示为分钟前
        else if (time < 2700000) {
            long minute = toMinutes(time);
            retime = (minute > 0 ? minute : 1) + "分钟前";
        }
        //一天内显示为小时前
        else if (time < 86400000) {
            // Covers 45 minutes to 24 hours; 50 minutes divides down to 0 hours and is shown as
            // 1小时前.
            long hours = toHours(time);
            retime = (hours > 0 ? hours : 1) + "小时前";
        }
        //一天至两天显示为"昨天"
        else if (time < 172800000) {
            retime = "昨天";
        }
        //30天内显示为天前
        else if (time < 2592000000L) {
            long days = toDays(time);
            retime = (days > 0 ? days : 1) + "天前";
        }
        //336天内显示为月前
        else if (time < 29030400000L) {
            // Months are whole days divided by 30, so 100 days gives 3月前; the bucket ends at 11
            // months, since 336 days is 11.2 months.
            long months = toMonths(time);
            retime = (months > 0 ? months : 1) + "月前";
        }
        //其余显示为年前
        else {
            // Years are months divided by 12, so 400 days is 13 months and shows 1年前.
            long years = toYears(time);
            retime = (years > 0 ? years : 1) + "年前";
        }
        return retime;
    }

    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toMonths(date) / 12L;
    }

}
