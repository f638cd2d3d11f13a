/*
 * Returns Timestamps that lie the given hours, minutes and seconds after the current time; the
 * shorter overloads fill the leading units with zero.
 */
package com.valmeto.utils;

import java.sql.Timestamp;
import java.util.Calendar;

public class TimeUtils {
    public static Timestamp getTimestamp(int hour, int min, int sec) {
        Calendar cal = Calendar.getInstance();
        Timestamp ts = new Timestamp(System.currentTimeMillis());

        cal.setTimeInMillis(ts.getTime());
        // The offset is added as one number of seconds: 1 hour 30 minutes gives 5400, and negative
        // values give times in the past.
        cal.add( Calendar.SECOND, (hour*3600+min*60+sec) );

        return new Timestamp(cal.getTime().getTime());
    }
    public static Timestamp getTimestamp(int min, int sec) {
        return getTimestamp(0, min, sec);
    }
    public static Timestamp getTimestamp(int sec) {
        return getTimestamp(0, 0, sec);
    }
    public static Timestamp getTimestamp() {
        return getTimestamp(0, 0, 0);
    }
}
