/*
 * Static date and time helpers built on Calendar and SimpleDateFormat, using the device's default
 * time zone. Most methods accept either second or millisecond timestamps and first normalize them
 * to milliseconds with timestamp13. The helpers give formatting and parsing with the pattern
 * constants, day, week and month boundary timestamps, same-period checks and Chinese relative-time
 * labels. The period checks and gap labels are layered: day, week and month comparisons first
 * require equal years and months. The two shared formatter instances are only used under
 * synchronization. Parsing and Date day arithmetic are inherited from DatePUtil.
 */
package com.dc.angry.utils.common;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil extends DatePUtil{
    public static final String DATE_DOT_TIME = "yyyy.MM.dd HH:mm:ss";
    public static final String DATE_DOT = "yyyy.MM.dd";
    public static final String DATE_ULINE_TIME = "yyyy_MM_dd HH:mm:ss";
    public static final String DATE_ULINE_TIME_NO_SECOND = "yyyy_MM_dd HH:mm";
    public static final String DATE_ULINE = "yyyy_MM_dd";
    public static final String DATE_STANDER_TIME = "yyyy/MM/dd HH:mm:ss";
    public static final String DATE_STANDER = "yyyy/MM/dd";
    public static final String DATE_CLINE_TIME_NO_SECOND = "yyyy-MM-dd HH:mm";
    public static final String DATE_CLINE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_CLINE = "yyyy-MM-dd";
    public static final String DATE_RFC_3339 = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String DATE_CH = "yyyy年MM月dd日";
    public static final String DATE_CH_NO_DAY = "yyyy年MM月";
    public static final String TIME_STANDER = "HH:mm:ss";
    public static final String TIME_STANDER_NO_SECOND = "HH:mm";
    public static final String DATE_CH_NO_YEAR = "MM月dd日";
    public static final String DATE_STANDER_NO_YEAR = "MM/dd";
    public static final String DATE_CLINE_NO_YEAR = "MM-dd";
    public static final String DATE_CH_TIME = "yyyy年MM月dd HH:mm:ss";
    public static final String DATE_CH_TIME_NO_SECOND = "yyyy年MM月dd  HH:mm";
    public static final String DATE_NONE = "yyyyMMdd";
    public static final String DATE_NONE_TIME = "yyyyMMddHHmmss";
    
    /**
     * Reused by every date(Date, String) call, which re-applies its pattern each time, so that
     * method is synchronized on the class.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat(DATE_STANDER, Locale.CHINA);
    
    /**
     * Guarded by synchronizing on itself in parseIso3339Date, because SimpleDateFormat keeps
     * mutable parse state.
     */
    private static final SimpleDateFormat rfc_3339_sdf = new SimpleDateFormat(DATE_RFC_3339, Locale.CHINA);

    /**
     * Indexed by the zero-based Calendar.MONTH value, so index 0 is the first month.
     */
    private static final String[] CHINA_MONTH = new String[]{"一月", "二月",
            "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月",
            "十二月"
    };
    
    /**
     * Works on millisecond values, so a seconds timestamp and a millisecond timestamp of the same
     * moment compare equal.
     */
    public static boolean checkYearEquals(long atime, long btime) {
        Calendar cal = Calendar.getInstance();
        long time = timestamp13(atime);
        long bTime = timestamp13(btime);
        cal.setTimeInMillis(time);
        int now = cal.get(Calendar.YEAR);
        cal.setTimeInMillis(bTime);
        int last = cal.get(Calendar.YEAR);
        return now == last;
    }

    public static long timestamp(boolean isConvert10) {
        long timestamp = System.currentTimeMillis();
        if (isConvert10)
            timestamp /= 1000;
        return timestamp;
    }

    public static long timestamp(String timestamp, String format) {
        return timestamp(timestamp, format, false);
    }

    /**
     * An offset of 0 gives today's local midnight, and -1 gives yesterday's.
     */
    public static long timestamp_day_start(int offset) {
        Calendar now = Calendar.getInstance();
        now.setLenient(false);
        now.add(Calendar.DATE, offset);
        now.set(Calendar.HOUR_OF_DAY, 00);
        now.set(Calendar.MINUTE, 00);
        now.set(Calendar.SECOND, 00);
        now.set(Calendar.MILLISECOND, 0);
        return now.getTimeInMillis();
    }

    /**
     * Returns 23:59:59.999 local time on the shifted day, so the day's start and end together span
     * the whole day inclusively.
     */
    public static long timestamp_day_end(int offset) {
        Calendar now = Calendar.getInstance();
        now.setLenient(false);
        now.add(Calendar.DATE, offset);
        now.set(Calendar.HOUR_OF_DAY, 23);
        now.set(Calendar.MINUTE, 59);
        now.set(Calendar.SECOND, 59);
        now.set(Calendar.MILLISECOND, 999);
        return now.getTimeInMillis();
    }

    /**
     * Despite the parameter name, the weeks are added: -1 means the previous week. The Monday
     * first day must be set before DAY_OF_WEEK so the week is resolved as Monday-based.
     */
    public static long timestamp_week_start(int reducedWeeks) {
        Calendar now = Calendar.getInstance();
        now.setLenient(false);
        now.setFirstDayOfWeek(Calendar.MONDAY);
        now.add(Calendar.WEEK_OF_MONTH, reducedWeeks);
        now.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        now.set(Calendar.HOUR_OF_DAY, 00);
        now.set(Calendar.MINUTE, 00);
        now.set(Calendar.SECOND, 00);
        now.set(Calendar.MILLISECOND, 0);
        return now.getTimeInMillis();
    }

    /**
     * With Monday as the first day, setting SUNDAY resolves to the last day of that Monday-based
     * week, and the time is set to its final millisecond.
     */
    public static long timestamp_week_end(int reducedWeeks) {
        Calendar now = Calendar.getInstance();
        now.setLenient(false);
        now.setFirstDayOfWeek(Calendar.MONDAY);
        now.add(Calendar.WEEK_OF_MONTH, reducedWeeks);
        now.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        now.set(Calendar.HOUR_OF_DAY, 23);
        now.set(Calendar.MINUTE, 59);
        now.set(Calendar.SECOND, 59);
        now.set(Calendar.MILLISECOND, 999);
        return now.getTimeInMillis();
    }

    /**
     * Adds reducedMonths and then moves to day 1 at midnight, so -1 gives the first instant of
     * last month.
     */
    public static long timestamp_month_start(int reducedMonths) {
        Calendar now = Calendar.getInstance();
        now.setLenient(false);
        now.add(Calendar.MONTH, reducedMonths);
        now.set(Calendar.DAY_OF_MONTH, 1);
        now.set(Calendar.HOUR_OF_DAY, 00);
        now.set(Calendar.MINUTE, 00);
        now.set(Calendar.SECOND, 00);
        now.set(Calendar.MILLISECOND, 0);
        return now.getTimeInMillis();
    }

    public static String date_start(int offset, String format) {
        return date(new Date(timestamp_day_start(offset)), format);
    }

    public static String date_end(int offset, String format) {
        return date(new Date(timestamp_day_end(offset)), format);
    }

    /**
     * Week-of-month numbers repeat each month, so year and month must match before they are
     * compared.
     */
    public static boolean checkWeekEquals(long atime, long btime) {
        if (!checkYearEquals(atime, btime))
            return false;
        if (!checkMonthEquals(atime, btime))
            return false;

        Calendar cal = Calendar.getInstance();
        long time = timestamp13(atime);
        long bTime = timestamp13(btime);
        cal.setTimeInMillis(time);
        int now = cal.get(Calendar.WEEK_OF_MONTH);
        cal.setTimeInMillis(bTime);
        int last = cal.get(Calendar.WEEK_OF_MONTH);
        return now == last;
    }

    public static boolean checkDayEquals(long atime, long btime) {
        if (!checkYearEquals(atime, btime))
            return false;
        if (!checkMonthEquals(atime, btime))
            return false;
        Calendar cal = Calendar.getInstance();
        long time = timestamp13(atime);
        long bTime = timestamp13(btime);
        cal.setTimeInMillis(time);
        int now = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTimeInMillis(bTime);
        int last = cal.get(Calendar.DAY_OF_MONTH);
        return now == last;
    }

    /**
     * Any formatting failure, such as an invalid pattern, is printed and yields an empty string
     * instead of throwing.
     */
    public static synchronized String date(final Date date, String format) {
        String result = "";
        try {
            sdf.applyPattern(format);
            result = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A parse failure leaves millis at 0, so the caller gets 0 rather than an exception; with
     * isConvert10 the value is divided down to seconds.
     */
    public static long timestamp(String timestamp, String format, boolean isConvert10) {
        Date date;
        long millis = 0;
        try {
            date = parseDate(timestamp, format);
            millis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (isConvert10) {
            millis /= 1000;
        }
        return millis;
    }

    /**
     * Compares the hour-of-day fields, not the elapsed time: 10:05 against 09:55 gives 1.
     */
    public static int hourGap(long anow, long afrom) {

        Calendar cal = Calendar.getInstance();
        long now = timestamp13(anow);
        long from = timestamp13(afrom);
        cal.setTimeInMillis(now);
        int n = cal.get(Calendar.HOUR_OF_DAY);
        cal.setTimeInMillis(from);
        int f = cal.get(Calendar.HOUR_OF_DAY);
        return n - f;
    }

    /**
     * Compares only the minute fields: 10:05 against 09:55 gives 5 - 55 = -50.
     */
    public static int minuteGap(long anow, long afrom) {

        Calendar cal = Calendar.getInstance();
        long now = timestamp13(anow);
        long from = timestamp13(afrom);
        cal.setTimeInMillis(now);
        int n = cal.get(Calendar.MINUTE);
        cal.setTimeInMillis(from);
        int f = cal.get(Calendar.MINUTE);
        return n - f;
    }

    public static String yesterday(String format) {
        return addDays(format, -1);
    }

    /**
     * Uses day-of-year fields, so the result is meaningful only within one year; formatGapTime
     * checks the year before calling it.
     */
    public static int dayGap(long anow, long afrom) {

        Calendar cal = Calendar.getInstance();
        long now = timestamp13(anow);
        long from = timestamp13(afrom);
        cal.setTimeInMillis(now);
        int n = cal.get(Calendar.DAY_OF_YEAR);
        cal.setTimeInMillis(from);
        int f = cal.get(Calendar.DAY_OF_YEAR);
        return n - f;
    }

    /**
     * A past time gives a positive gap, because the current time is passed as the first argument.
     */
    public static int dayGap(long anow) {
        return dayGap(System.currentTimeMillis(), anow);
    }

    public static int hourGap(long anow) {
        return hourGap(System.currentTimeMillis(), anow);
    }

    public static int minuteGap(long anow) {
        return minuteGap(System.currentTimeMillis(), anow);
    }

    public static int hour(long atime) {
        long time = timestamp13(atime);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1.
     */
    public static String month() {
        return Integer.toString(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    /**
     * Within the current year it returns the month name from CHINA_MONTH; otherwise it formats the
     * year and month with DATE_CH_NO_DAY.
     */
    public static String month(long atime) {
        long time = timestamp13(atime);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        long now = timestamp(false);
        if (checkYearEquals(now, time)) {
            return CHINA_MONTH[cal.get(Calendar.MONTH)];
        }
        return date(time, DATE_CH_NO_DAY);
    }

    public static String day() {
        return Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    public static String day(long atime) {
        long time = timestamp13(atime);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
    }

    public static String year() {
        return Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
    }

    public static String year(long atime) {
        long time = timestamp13(atime);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return Integer.toString(cal.get(Calendar.YEAR));
    }


    /**
     * A date that cannot be parsed is rethrown as a RuntimeException instead of being returned as
     * a default.
     */
    public static String addDays(String fromDateStr, String fromFormat, String toFormat, int addDays) {
        Date from;
        try {
            from = parseDate(fromDateStr, fromFormat);
        } catch (ParseException e) {
            e.printStackTrace();
            throw new RuntimeException("Dateformat Exception!!");
        }
        return date(addDays(from, addDays), toFormat);
    }

    public static String addDays(String toFormat, int addDays) {
        return date(addDays(new Date(), addDays), toFormat);
    }

    public static String date(String format) {
        return date(new Date(), format);
    }

    public static String date() {
        return date(new Date(), "yyyy/MM/dd HH:mm:ss");
    }

    /**
     * An empty string means now; otherwise the text must be a numeric epoch value, either seconds
     * or milliseconds, or Long.valueOf throws NumberFormatException.
     */
    public static String date(String timestamp, String format) {
        if (TextUtils.isEmpty(timestamp))
            return date(format);
        return date(Long.valueOf(timestamp), format);
    }

    public static String date(long timestamp, String format) {
        timestamp = timestamp13(timestamp);
        return date(new Date(timestamp), format);
    }

    /**
     * Creates a new formatter on each call, so no shared state is involved, and it always renders
     * in the Asia/Shanghai zone whatever the device zone is.
     */
    public static String getISO8601Timestamp(Date date) {
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ",
                Locale.CHINA);
        df.setTimeZone(tz);
        return df.format(date);
    }

    public static Date parseIso3339Date(String fromDateStr) throws ParseException {
        
        synchronized (rfc_3339_sdf){
            try {
                return rfc_3339_sdf.parse(fromDateStr);
            }catch (ParseException ex){
                throw ex;
            }
        }
        
    }

    /**
     * An empty argument gives false; non-numeric text throws NumberFormatException.
     */
    public static boolean checkMonthEquals(String atime, String btime) {
        if (TextUtils.isEmpty(atime) || TextUtils.isEmpty(btime))
            return false;
        return checkMonthEquals(Long.valueOf(atime), Long.valueOf(btime));
    }

    public static boolean checkMonthEquals(long atime, long btime) {
        if (!checkYearEquals(atime, btime))
            return false;

        Calendar cal = Calendar.getInstance();
        long time = timestamp13(atime);
        long bTime = timestamp13(btime);
        cal.setTimeInMillis(time);
        int now = cal.get(Calendar.MONTH);
        cal.setTimeInMillis(bTime);
        int last = cal.get(Calendar.MONTH);
        return now == last;
    }

    /**
     * The fields are minutes within the hour, seconds and hundredths: 125340 ms gives 125 s, then
     * 02, 05 and 340/10 = 34, so "02:05:34". Whole hours are not shown.
     */
    public static String formatCountDown(long millisecond) {
        return String.format(Locale.CHINA, "%1$02d:%2$02d:%3$02d",
                millisecond / 1000 % 3600 / 60, millisecond / 1000 % 60,
                millisecond % 1000 / 10);

    }

    /**
     * 0 means no time and gives the dash text. A different year gives the full date, and more than
     * 7 days gives month and day; nearer times get relative labels.
     */
    public static String formatGapTime(long time) {
        if (time == 0)
            return "——";

        time = timestamp13(time);

        long now = System.currentTimeMillis();// 当前时间戳 单位 Ms
        if (!checkYearEquals(time, now)) {
            return date(time, DATE_STANDER);
        } else {
            int dayGap = dayGap(time);// 间隔天数
            int hourGap;
            int min;
            String result;
            if (dayGap > 7) {// 7天以前
                result = date(time, "MM/dd");
            } else if (dayGap == 0) {// 0天前
                hourGap = hourGap(time);

                min = minuteGap(time);

                // Within the same clock hour, a minute gap of 5 or less, including negative ones,
                // gives the "just now" label.
                if (hourGap == 0 && min <= 5) {
                    result = "刚刚";
                } else {
                    if (hourGap == 0) {
                        result = min + "分钟前";
                    } else {
                        result = hourGap + "小时前";
                    }
                }

            } else if (dayGap == 1) {// 1天前
                // For yesterday, a clock hour now earlier than the stored hour counts in hours:
                // 22:00 yesterday seen at 03:00 gives 24 + (3 - 22) = 5 hours.
                hourGap = hour(time);
                int curHour = hour(now);

                if (curHour < hourGap) {
                    result = (24 + (curHour - hourGap)) + "小时前";
                } else {
                    result = dayGap + "天前";
                }

            } else {// 2-7天前

                // Counts whole 24-hour periods elapsed, clamped to 0 when the time lies in the
                // future.
                int temp = (int) ((now - time) / 1000 / 3600 / 24);
                if (temp < 0)
                    temp = 0;
                result = temp + "天前";
            }

            return result;
        }
    }

    /**
     * Same-year times resolve to today, yesterday or month and day, by day-of-year gap; other
     * years get the full date.
     */
    public static String formatRecordGapTime(long time) {
        if (time == 0)
            return "——";

        long now = System.currentTimeMillis();// 当前时间戳 单位 Ms
        if (!checkYearEquals(now, time)) {
            return date(time, DATE_STANDER);
        } else {
            int dayGap = dayGap(time);
            return dayGap == 0 ? "今天" : dayGap == 1 ? "昨天" : date(time,
                    "MM/dd");
        }
    }

    /**
     * @param time 秒
     */
    public static String formatLeftTime(long time) {
        String remainTime;

        // The input is in seconds. 3725 lands in the hour branch as 1 hour and 2 minutes, and
        // anything of 7 days or more gives the dash text.
        if (time >= 7 * 24 * 60 * 60) {
            return "— —";
        } else if (time >= 24 * 60 * 60) {
            remainTime = (time / (24 * 60 * 60)) + "天";
        } else if (time >= 60 * 60) {
            remainTime = (time / (60 * 60)) + "时" + ((time % (60 * 60)) / 60)
                    + "分";
        } else if (time >= 60) {
            remainTime = (time / 60) + "分";
        } else {
            remainTime = (time % 60) + "秒";
        }

        return remainTime;
    }

    /**
     * Any nonzero value below 10000000000, negatives included, is taken as seconds and multiplied
     * by 1000, so 5 becomes 5000; 0 stays 0.
     */
    public static long timestamp13(long timestamp) {
        if (timestamp < 10000000000L && timestamp != 0)
            return timestamp * 1000;
        return timestamp;
    }

    /**
     * Only values above 10000000000 are taken as milliseconds and divided down to seconds.
     */
    public static long timestamp10(long timestamp) {
        if (timestamp > 10000000000L)
            return timestamp / 1000;
        return timestamp;
    }

    /**
     * An empty string falls back to the current time in milliseconds; other text must parse as a
     * long.
     */
    public static long timestamp13(String timestamp) {
        return timestamp13(TextUtils.isEmpty(timestamp) ? timestamp(false) : Long
                .parseLong(timestamp));
    }
}
