package com.fendabex.android.invest.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the server's date strings and formats them for display, in the device time zone.
 */
public class DateUtils {

    /**
     * The server's date fields, e.g. "2018-03-01T10:20:00"; trailing text after the seconds is
     * ignored.
     */
    private static final String SERVER_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * 请求时间，格式yyyyMMddHHmmss, e.g. "20240105093000"
     */
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }

    /**
     * Shows a server date as "yyyy-MM-dd HH:mm:ss"; null or unparsable text gives "".
     */
    public static String formatDate(String date) {
        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Reformats a server date with the given pattern, e.g. ("2018-03-01T10:20:00", "yyyy/MM/dd")
     * gives "2018/03/01". Null or unparsable text gives "".
     */
    public static String format(String date, String pattern) {
        Date parsed = parse(date, SERVER_PATTERN);
        if (parsed == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(parsed);
    }

    /**
     * Milliseconds of a server date; null or unparsable text gives 0.
     */
    public static long parseTime(String date) {
        return parseTime(date, SERVER_PATTERN);
    }

    /**
     * Milliseconds of a date written with the given pattern, e.g. the server timestamp with
     * "yyyyMMddHHmmss"; null or unparsable text gives 0.
     */
    public static long parseTime(String date, String pattern) {
        Date parsed = parse(date, pattern);
        return parsed == null ? 0 : parsed.getTime();
    }

    private static Date parse(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
