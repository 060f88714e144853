/*
 * Formats server timestamps of the form yyyy-MM-dd HH:mm:ss for display. toLocalTime renders the
 * same instant again in the device time zone. toRelativeTime turns the age of the timestamp into a
 * relative label, and falls back to toLocalTime for future times and to a date-only string after
 * thirty days.
 */
package app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class TimeFormatter {

    // Input times are read as GMT+08:00 and shown in the device's time zone.
    public static String toLocalTime(String serverTime) {
        if (serverTime == null) return "";
        if (serverTime.isEmpty()) return serverTime;
        try {
            DateFormat serverFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            serverFmt.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            Date date = serverFmt.parse(serverTime);
            if (date != null) {
                DateFormat localFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                localFmt.setTimeZone(TimeZone.getDefault());
                return localFmt.format(date);
            }
        } catch (Exception e) {
            // Input that cannot be parsed is returned unchanged, as it is when parse yields null.
            return serverTime;
        }
        return serverTime;
    }

    public static String toRelativeTime(String serverTime) {
        if (serverTime == null) return "";
        if (serverTime.isEmpty()) return serverTime;
        try {
            DateFormat serverFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            serverFmt.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            Date date = serverFmt.parse(serverTime);
            if (date == null) return serverTime;
            long diff = System.currentTimeMillis() - date.getTime();
            // A timestamp ahead of the device clock gets the absolute local time instead of a
            // relative label.
            if (diff < 0) {
                return toLocalTime(serverTime);
            } else if (diff < 60_000) {
                return "刚刚";
            } else if (diff < 3600_000) {
                // Example: a diff of 150000 ms gives 150000 / 60000 = 2 minutes, because integer
                // division rounds down.
                return (diff / 60_000) + "分钟前";
            } else if (diff < 86_400_000) {
                return (diff / 3_600_000) + "小时前";
            } else if (diff < 172_800_000) {
                // Any age from 24 hours up to just under 48, such as 100000000 ms, gets the
                // yesterday label whatever the calendar day.
                return "昨天";
            } else if (diff < 2_592_000_000L) {
                return (diff / 86_400_000) + "天前";
            } else {
                DateFormat localFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                localFmt.setTimeZone(TimeZone.getDefault());
                return localFmt.format(date);
            }
        } catch (Exception e) {
            return serverTime;
        }
    }
}
