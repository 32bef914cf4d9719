/*
 * Formats and checks the date and hour values the search windows send, builds time-stamped file
 * names and converts storage sizes for display. Each formatter is created per call. All patterns
 * use Locale.US, so digits and separators do not change with the device's language.
 */
package com.fenvizo.monitor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date, time and size helpers for the search windows and the account page.
 */
public class OtherUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * The hour labels both time spinners show: index h (0..23) is "hh:00", and index 24 is the
     * end of the day, "23:59". Callers add ":00" seconds and the date in front, so index 9 on
     * 2024-05-01 becomes "2024-05-01 09:00:00".
     */
    private static final String[] TIMES = new String[25];

    static {
        for (int h = 0; h < 24; h++) {
            // Pads single-digit hours: 9 gives "09:00", while 13 gives "13:00".
            TIMES[h] = (h < 10 ? "0" + h : String.valueOf(h)) + ":00";
        }
        // The last slot ends the day without rolling into the next one, so a search up to index 24
        // stays within its date.
        TIMES[24] = "23:59";
    }

    /**
     * Returns a new copy each call, so a caller changing it does not change the others.
     */
    public static String[] getTime() {
        return TIMES.clone();
    }

    /**
     * The date as "yyyy-MM-dd", the form the date button shows and the searches send.
     */
    public static String dateToString(Date date) {
        // A new SimpleDateFormat is made each time, since that class keeps parse state and is not
        // safe to share between threads.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * True when the "yyyy-MM-dd" date must be refused: it is after today (nothing can be found in
     * the future), or it is not a date at all. Today and earlier days give false.
     */
    public static boolean DateCompare(String date) {
        if (StringUtils.isEmpty(date)) {
            return true;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        // Strict parsing refuses impossible dates such as 2024-02-30, instead of rolling them into
        // March.
        sdf.setLenient(false);
        Date picked;
        try {
            picked = sdf.parse(date.trim());
        } catch (ParseException e) {
            return true;
        }
        // The bound is midnight today. A parsed date is also at midnight, so today equals the
        // bound and is not after it, while tomorrow is after it.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return picked.after(today.getTime());
    }

    /**
     * The time as "yyyyMMddHHmmssSSS", used to name snapshot files, e.g. 20240501093015123.
     */
    public static String dateToStringForMillis(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(millis));
    }

    /**
     * Megabytes as gigabytes with two decimals, e.g. 1536 gives "1.50" and 0 gives "0.00".
     */
    public static String MB2GB(float mb) {
        // Dividing by 1024f keeps the fraction, and Locale.US keeps the decimal point a period.
        return String.format(Locale.US, "%.2f", mb / 1024f);
    }
}
