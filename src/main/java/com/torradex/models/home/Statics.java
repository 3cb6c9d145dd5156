/*
 * Holds one day's recorded seconds together with that day's timestamp, and formats the timestamp
 * for display as a day/month string or as a short weekday label.
 */
package com.torradex.models.home;

import java.util.Calendar;

import org.joda.time.DateTime;

public class Statics {

    long dateUnix;
    int second;

    public Statics(long dateUnix, int second) {
        this.dateUnix = dateUnix;
        this.second = second;
    }

    /**
     * Treats dateUnix as epoch milliseconds in the default time zone, so 5 March gives "5/3", with
     * no zero padding and no year.
     */
    public String getDate(){
        DateTime dateTime = new DateTime(dateUnix);
        return dateTime.getDayOfMonth() + "/" + dateTime.getMonthOfYear();
    }

    public long getDateUnix() {
        return dateUnix;
    }

    public void setDateUnix(long dateUnix) {
        this.dateUnix = dateUnix;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    /**
     * Maps Monday through Saturday to T2 through T7 and lets Sunday fall through to CN, using the
     * default time zone as getDate does.
     */
    public String getDayOfWeek(){
        Calendar calendarDay = Calendar.getInstance();
        calendarDay.setTimeInMillis(dateUnix);
        int dayOfWeek = calendarDay.get(Calendar.DAY_OF_WEEK);
        if(dayOfWeek == Calendar.MONDAY) return "T2";
        if(dayOfWeek == Calendar.TUESDAY) return "T3";
        if(dayOfWeek == Calendar.WEDNESDAY) return "T4";
        if(dayOfWeek == Calendar.THURSDAY) return "T5";
        if(dayOfWeek == Calendar.FRIDAY) return "T6";
        if(dayOfWeek == Calendar.SATURDAY) return "T7";
        return "CN";
    }

}
