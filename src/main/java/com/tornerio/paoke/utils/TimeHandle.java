/*
 * Formats and parses timestamps in the "yyyy-MM-dd HH:mm:ss" pattern. getShowTimeFormat turns such
 * a string into a relative label built from app string resources. getTime and getCurrentDataStr
 * convert between that pattern and epoch milliseconds or the current time. getTimeMillisFormat
 * writes a duration with Chinese unit suffixes, and getStrTime formats epoch seconds. Every method
 * builds its own SimpleDateFormat, so no formatter is shared between calls.
 */
package com.tornerio.paoke.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.tornerio.paoke.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeHandle {

    /**
     * Returns the first label that matches: just recently, N minutes ago, N hours ago, yesterday
     * or the day before with the time, month and day in the current year, or else the full date.
     * For example, 20:00 yesterday gives diffDays 1 and so yesterday 20:00. A parse failure is
     * caught and the empty string is returned.
     */
    public static String getShowTimeFormat(String dateStr, Context mContext) {
        String decTime = "";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt = new Date();

        try {
            Date time = format.parse(dateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(time);

            Calendar oldCalendar = Calendar.getInstance();
            oldCalendar.setTime(dt);

            long diff = dt.getTime() - time.getTime();// 相差的毫秒数

            // Seconds, minutes and hours are remainders of the whole gap, so hours stay within 0
            // to 23; a gap of 2 h 30 min gives diffHours 2 and diffMinutes 30.
            long diffSeconds = (diff / 1000 % 60);// 秒
            long diffMinutes = (diff / (60 * 1000) % 60);// 分钟
            long diffHours = (diff / (60 * 60 * 1000) % 24);// 小时
            Calendar todayEnd = Calendar.getInstance();
            todayEnd.set(Calendar.HOUR_OF_DAY, 23);
            todayEnd.set(Calendar.MINUTE, 59);
            todayEnd.set(Calendar.SECOND, 59);
            todayEnd.set(Calendar.MILLISECOND, 999);

            // Days are counted up to the end of today rather than up to now, so any time on an
            // earlier calendar day gives at least 1. For example, 23:00 yesterday seen at 00:30 is
            // 24 h 59 min before today's end, which divides down to 1.
            long diffDays = (todayEnd.getTime().getTime() - time.getTime()) / (24 * 60 * 60 * 1000); // 天

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);

            String hourStr = String.valueOf(hour);
            String minStr = String.valueOf(min);
            // Zero-pads each part, so 9:05 prints as 09:05.
            if (hour < 10) {
                hourStr = "0" + hour;
            }
            if (min < 10) {
                minStr = "0" + min;
            }

            calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);

            // After the modulo, diffSeconds is always below 60, so this branch rests on minutes,
            // hours and days all being zero.
            if (diffSeconds < 60 && diffMinutes <= 0 && diffHours <= 0 && diffDays <= 0) {
                decTime = mContext.getString(R.string.just_recently);
            } else if (diffDays <= 0 && diffHours <= 0) {
                decTime = diffMinutes + " " + mContext.getString(R.string.minutes_ago);
            } else if (diffDays <= 0 && diffHours > 0) {
                decTime = diffHours + " " + mContext.getString(R.string.hour_ago);
            } else if (1 == diffDays) {
                decTime = mContext.getString(R.string.yesterday) + " " + hourStr + ":" + minStr;
            } else if (2 == diffDays) {
                decTime =
                        mContext.getString(R.string.day_before_yesterday) + " " + hourStr + ":"
                                + minStr;
            } else if (currentYear == year) {
                decTime =
                        month + " " + mContext.getString(R.string.month) + " " + day + " "
                                + mContext.getString(R.string.day) + " " + hourStr + ":" + minStr;
            } else {
                decTime =
                        year + " " + mContext.getString(R.string.year) + " " + month
                                + mContext.getString(R.string.month) + " " + day
                                + mContext.getString(R.string.day) + " " + hourStr + ":" + minStr;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return decTime;
    }

    public static String getCurrentDataStr() {

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sDateFormat.format(new java.util.Date());
    }

    /**
     * 获取当前时间的毫秒数
     */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Splits a duration into parts; 90,061,000 ms gives "1天1小时1分钟", and the leftover second is
     * dropped. Each comparison is strict, so exactly 86,400,000 ms skips the day part and shows as
     * "24小时". Zero or negative input returns the empty string.
     */
    public static String getTimeMillisFormat(long timeMillis) {
        String timeFormat = "";
        long minMls = 1000 * 60;
        long hourMls = minMls * 60;
        long dayMls = hourMls * 24;


        if (timeMillis > dayMls) {
            // The long division truncates before widening to double, so division is already a
            // whole number.
            double division = timeMillis / dayMls;
            timeMillis = timeMillis % dayMls;

            if (division >= 1) {
                timeFormat += (int) division + "天";
            }
        }

        if (timeMillis > hourMls) {
            double division = timeMillis / hourMls;
            timeMillis = timeMillis % hourMls;

            if (division >= 1) {
                timeFormat += (int) division + "小时";
            }
        }

        if (timeMillis > minMls) {
            double division = timeMillis / minMls;
            timeMillis = timeMillis % minMls;

            if (division >= 1) {
                timeFormat += (int) division + "分钟";
            }
        }

        // 不足一分钟时按一分钟显示
        if (timeFormat.length() == 0 && timeMillis > 0 && timeMillis < minMls) {
            timeFormat = "1分钟";
        }

        return timeFormat;
    }

    /**
     * Returns epoch milliseconds for a string in the shared pattern, or 0 when parsing fails.
     */
    public static long getTime(String user_time) {
        long l = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            l = sdf.parse(user_time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("wx", e.toString());
        }
        return l;
    }

    public static String getStrTime(long cc_time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        //这样得到的时间精确到秒,  如果要精确的毫秒,那么把 1000 改成 1  即可.
        return sdf.format(new Date(cc_time * 1000));
    }

}
