package com.telnorix.domain;

import com.telnorix.util.DateUtil;
import com.telnorix.util.StringHelper;

import java.io.Serializable;
import java.util.Date;

/**
 * This class represents periodic schedule
 */
public class PeriodicSchedule implements Serializable
{
    /**
     * Constructor that sets default schedule
     */
    public PeriodicSchedule()
    {
    }
    
    /**
     * Constructor that parses periodic schedule from string.
     */
    public PeriodicSchedule(String scheduleString)
    {
        String[] toks = StringHelper.split(scheduleString,
                                           " \r\n\t,;:");
        // Exactly five fields, in order dow, day, month, hour, minute; "1,15,6,9,30" means dow 1,
        // day 15, June, 09:30.
        if (toks.length != 5)
            throw new IllegalArgumentException("Not enough tokens(" + 
                                                toks.length + ") in " +
                                                scheduleString);
        
        setDayOfWeeks(Integer.parseInt(toks[0])); 
        setDay(Integer.parseInt(toks[1]));
        setMonth(Integer.parseInt(toks[2]));
        setHour(Integer.parseInt(toks[3]));
        setMinute(Integer.parseInt(toks[4]));
    }
    
    /**
     * Constructor that sets the schedule fields
     */
    public PeriodicSchedule(int dayOfWeeks, 
                            int day, 
                            int month, 
                            int hour, 
                            int minute)
    {
        setDayOfWeeks(dayOfWeeks);
        setDay(day);
        setMonth(month);
        setHour(hour);
        setMinute(minute);
    }
    
    /**
     * getDayOfWeeks
     *
     * @return int
     */
    public int getDayOfWeeks()
    {
        return this.dow;
    }

    /**
     * setDayOfWeeks
     *
     * @param i int
     */
    public void setDayOfWeeks(int i)
    {
        // Only the upper bound is checked; negative values are accepted.
        if (i > 6 ) throw new IllegalArgumentException("Illegal dow " + i);
        this.dow = i;
        // Any setter resets the cached time to zero so getSchedule computes it again.
        schedule = 0;
    }

    /**
     * getDay
     *
     * @return int
     */
    public int getDay()
    {
        return this.day;
    }

    /**
     * setDay
     *
     * @param i int
     */
    public void setDay(int i)
    {
        if (i > 31 ) throw new IllegalArgumentException("Illegal day " + i);
        this.day = i;
        schedule = 0;
    }

    /**
     * getMonth
     *
     * @return int
     */
    public int getMonth()
    {
        // Month is checked when read, not when set, so a bad month throws here instead of in
        // setMonth.
        if (month > 12) 
            throw new IllegalArgumentException("Illegal month " + month);
        return month;
    }

    /**
     * setMonth
     *
     * @param month int
     */
    public void setMonth(int month)
    {
        this.month = month;
        schedule = 0;
    }

    /**
     * getHour
     *
     * @return int
     */
    public int getHour()
    {
        return this.hour;
    }

    /**
     * setHour
     *
     * @param i int
     */
    public void setHour(int i)
    {
        if (i > 23 ) throw new IllegalArgumentException("Illegal hour " + i);
        this.hour = i;
        schedule = 0;
    }

    /**
     * getMinute
     *
     * @return int
     */
    public int getMinute()
    {
        return this.minute;
    }

    /**
     * setMinute
     *
     * @param i int
     */
    public void setMinute(int i)
    {
        if (i > 59 ) throw new IllegalArgumentException("Illegal minute " + i);
        this.minute = i;
        schedule = 0;
    }

    /**
     * Return string representation of periodic schedule.
     * @return string representation of periodic schedule.
     */
    public String toString()
    {
        return("" + dow + "," + day + "," + month + "," + hour + "," + minute);
    }
    
    /**
     * Return schedule in milliseconds computed relative to the given time.
     * The value is cached until a schedule field changes.
     *
     * @param startFrom time in milliseconds to compute the schedule from
     * @return date in millisecond.
     */
    public synchronized long getSchedule(long startFrom)
    {
        // Zero means not yet computed; once set, later calls return the cached time whatever
        // startFrom is passed.
        if ( schedule == 0 )
        {
            schedule = 
                DateUtil.getScheduled(hour, minute, day, 
                                      month, dow,
                                      new Date(startFrom));
        }
        return schedule;
    }
    
    /**
     * Day of week, day, month, hour, minute.
     */
    protected int dow, day, month, hour, minute;
    protected long schedule;
}
