package it.openreply.qmaplibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers: the current time, day checks and the formats used by the GPX and the reminders.
 */
public class DateUtils {

    private static final String GPX_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String REMINDER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * True when the time falls on today's date in the local time zone.
     */
    public static boolean isTodayDay(long timestamp) {
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timestamp);
        return today.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * GPX (ISO 8601) time in UTC, e.g. 2016-05-03T10:15:30Z.
     */
    public static String formatGpxDate(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat(GPX_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timestamp));
    }

    /**
     * Local "yyyy-MM-dd HH:mm:ss" text to the same format in UTC.
     */
    public static String convertTimeLocalToUTCString(String localTime) throws ParseException {
        SimpleDateFormat local = new SimpleDateFormat(REMINDER_DATE_FORMAT, Locale.US);
        Date date = local.parse(localTime);
        SimpleDateFormat utc = new SimpleDateFormat(REMINDER_DATE_FORMAT, Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(date);
    }

    /**
     * Local clock time, HH:mm.
     */
    public static String formatSimpleClock(long timestamp) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }
}
