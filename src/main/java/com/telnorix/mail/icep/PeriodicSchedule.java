/*
 * Holds a periodic schedule of five fields (day of week, day, month, hour and minute), either
 * parsed from a delimited string or passed directly. Setters reject values above each field's
 * upper bound, and each one resets the cached schedule. getSchedule then computes the time lazily
 * through DateUtil.getScheduled and caches it until the next setter call.
 */
package com.telnorix.mail.icep;

import com.telnorix.util.DateUtil;
import com.telnorix.util.StringHelper;

import java.io.Serializable;

public class PeriodicSchedule implements Serializable {
    protected int dow;

    protected int day;

    protected int month;

    protected int hour;

    protected int minute;

    /**
     * Cached result of DateUtil.getScheduled; 0 means not yet computed, so getSchedule recomputes
     * it whenever the field is 0.
     */
    protected long schedule;

    public PeriodicSchedule() {
    }

    public PeriodicSchedule(String str) {
        // Tokens may be separated by spaces, tabs, line breaks, commas, semicolons or colons; for
        // example "1,15,6,9,30" gives dow 1, day 15, month 6, hour 9 and minute 30.
        String[] values = StringHelper.split(str, " \r\n\t,;:");
        // Exactly five tokens are required, and a non-numeric token makes Integer.parseInt throw
        // NumberFormatException.
        if (values.length != 5) {
            throw new IllegalArgumentException("Not enough tokens("
                    + values.length + ") in " + str);
        }
        setDayOfWeeks(Integer.parseInt(values[0]));
        setDay(Integer.parseInt(values[1]));
        setMonth(Integer.parseInt(values[2]));
        setHour(Integer.parseInt(values[3]));
        setMinute(Integer.parseInt(values[4]));
    }

    public PeriodicSchedule(int dayOfWeeks, int day, int month, int hour,
            int minute) {
        setDayOfWeeks(dayOfWeeks);
        setDay(day);
        setMonth(month);
        setHour(hour);
        setMinute(minute);
    }

    /**
     * @return Returns the dow.
     */
    public int getDayOfWeeks() {
        return dow;
    }

    /**
     * @param dow
     *            The dow to set.
     */
    public void setDayOfWeeks(int dow) {
        if (dow > 6) {
            throw new IllegalArgumentException("Illegal dow " + dow);
        }
        this.dow = dow;
        schedule = 0;
    }

    /**
     * @return Returns the day.
     */
    public int getDay() {
        return day;
    }

    /**
     * @param day
     *            The day to set.
     */
    public void setDay(int day) {
        if (day > 31) {
            throw new IllegalArgumentException("Illegal day " + day);
        }
        this.day = day;
        schedule = 0;
    }

    /**
     * @return Returns the month.
     */
    public int getMonth() {
        if (month > 12) {
            throw new IllegalArgumentException("Illegal month " + month);
        }
        return month;
    }

    /**
     * @param month
     *            The month to set.
     */
    public void setMonth(int month) {
        this.month = month;
        schedule = 0;
    }

    /**
     * @return Returns the hour.
     */
    public int getHour() {
        return hour;
    }

    /**
     * @param hour
     *            The hour to set.
     */
    public void setHour(int hour) {
        if (hour > 23) {
            throw new IllegalArgumentException("Illegal hour " + hour);
        }
        this.hour = hour;
        schedule = 0;
    }

    /**
     * @return Returns the minute.
     */
    public int getMinute() {
        return minute;
    }

    /**
     * @param minute
     *            The minute to set.
     */
    public void setMinute(int minute) {
        if (minute > 59) {
            throw new IllegalArgumentException("Illegal minute " + minute);
        }
        this.minute = minute;
        schedule = 0;
    }

    /**
     * Fields are joined in the same order the string constructor reads them, so this output parses
     * back into an equal schedule.
     */
    public String toString() {
        return dow + "," + day + "," + month + "," + hour + "," + minute;
    }

    /**
     * Synchronized so that concurrent callers see one cached value; the first call after
     * construction or after any setter does the computation.
     */
    public synchronized long getSchedule() {
        if (schedule == 0) {
            schedule = DateUtil
                    .getScheduled(hour, minute, day, month, dow);
        }
        return schedule;
    }
}
