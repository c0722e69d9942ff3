package com.dc.angry.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and arithmetic under {@link DateUtil}, in the device's default time zone.
 */
public class DatePUtil {

    /** Parses text with the pattern; a new formatter per call, so no lock is needed. */
    public static Date parseDate(String text, String format) throws ParseException {
        return new SimpleDateFormat(format, Locale.CHINA).parse(text);
    }

    /** The date moved by whole calendar days (negative goes back); the time of day is kept. */
    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
