package com.telnorix.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Shared date formats and the computation of the next time a periodic schedule is due.
 */
public class DateUtil {
    /** Month, day and year, e.g. "03/14/2005". */
    public static final SimpleDateFormat DATE = new SimpleDateFormat("MM/dd/yyyy");

    /** Day of month with time, e.g. "Mar 14 09:30:05". */
    public static final SimpleDateFormat DAY_OF_MONTH = new SimpleDateFormat(
            "MMM dd HH:mm:ss");

    /** Day of week with time, e.g. "Mon 09:30:05". */
    public static final SimpleDateFormat DAY_AND_TIME = new SimpleDateFormat(
            "EEE HH:mm:ss");

    /**
     * These use the default locale at class load. DateFormat is not synchronized, so threads must
     * not use these shared fields at the same time.
     */
    public static final DateFormat shortDate = DateFormat
            .getDateInstance(DateFormat.SHORT);

    public static final DateFormat mediumDate = DateFormat
            .getDateInstance(DateFormat.MEDIUM);

    public static final DateFormat longDate = DateFormat
            .getDateInstance(DateFormat.LONG);

    /** How many days ahead a schedule is looked for (covers leap days). */
    protected static final int MAX_DAYS = 8 * 366;

    private DateUtil() {
    }

    /**
     * The next time after now that matches the schedule.
     *
     * @see #getScheduled(int, int, int, int, int, Date)
     */
    public static long getScheduled(int hour, int minute, int day, int month,
            int dow) {
        return getScheduled(hour, minute, day, month, dow, new Date());
    }

    /**
     * The first whole minute after from that matches every given field. A negative field matches
     * any value; so do a day or month of 0, as days (1-31) and months (1-12) count from one. The
     * day of week runs from 0 (Sunday) to 6. Example: hour 14, minute 0, day -1, month -1,
     * dow 1 is the next Monday at 14:00. A schedule that never occurs (such as 31 February)
     * gives Long.MAX_VALUE.
     */
    public static long getScheduled(int hour, int minute, int day, int month,
            int dow, Date from) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(from);
        // Clearing seconds and milliseconds and then adding one minute makes the result strictly
        // later: from 09:30:00 or 09:30:59 the first candidate is 09:31.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.MINUTE, 1);
        for (int i = 0; i < MAX_DAYS; i++) {
            // Calendar months count from 0 and days of week from 1 (Sunday), hence the +1 and -1.
            if ((day <= 0 || cal.get(Calendar.DAY_OF_MONTH) == day)
                    && (month <= 0 || cal.get(Calendar.MONTH) + 1 == month)
                    && (dow < 0 || cal.get(Calendar.DAY_OF_WEEK) - 1 == dow)) {
                // the earliest matching hour and minute at or after the time on this day
                for (int h = cal.get(Calendar.HOUR_OF_DAY); h < 24; h++) {
                    if (hour >= 0 && h != hour) {
                        continue;
                    }
                    // Only the current hour is limited to the current minute; later hours start at
                    // minute 0.
                    int firstMinute = h == cal.get(Calendar.HOUR_OF_DAY) ? cal
                            .get(Calendar.MINUTE) : 0;
                    int m = minute < 0 ? firstMinute : minute;
                    // A fixed minute already past moves on to the next allowed hour: minute 15
                    // with any hour at 09:40 gives 10:15.
                    if (m >= firstMinute) {
                        cal.set(Calendar.HOUR_OF_DAY, h);
                        cal.set(Calendar.MINUTE, m);
                        return cal.getTimeInMillis();
                    }
                }
            }
            // Every later day is searched from midnight.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return Long.MAX_VALUE;
    }

    /**
     * Formats a duration as "m:ss", or "h:mm:ss" from one hour on: 3723000 gives "1:02:03".
     */
    public static String toShortElapsedString(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        // Hours do not wrap into days: 90000000 ms gives "25:00:00".
        long minutes = seconds / 60 % 60;
        StringBuffer buf = new StringBuffer();
        if (hours > 0) {
            buf.append(hours).append(':');
            if (minutes < 10) {
                buf.append('0');
            }
        }
        buf.append(minutes).append(':');
        if (seconds % 60 < 10) {
            buf.append('0');
        }
        buf.append(seconds % 60);
        return buf.toString();
    }
}
