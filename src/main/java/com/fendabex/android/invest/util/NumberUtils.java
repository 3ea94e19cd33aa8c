/*
 * Boxed numeric constants plus lenient parsers that return a fallback instead of throwing on null
 * or malformed text.
 */
package com.fendabex.android.invest.util;

public class NumberUtils {
    public static final Long LONG_ZERO = 0l;
    public static final Long LONG_ONE = 1l;
    public static final Long LONG_MINUS_ONE = -1l;
    public static final Integer INTEGER_ZERO = 0;
    public static final Integer INTEGER_ONE = 1;
    public static final Integer INTEGER_MINUS_ONE = -1;
    public static final Short SHORT_ZERO = 0;
    public static final Short SHORT_ONE = 1;
    public static final Short SHORT_MINUS_ONE = -1;
    public static final Byte BYTE_ZERO = 0;
    public static final Byte BYTE_ONE = 1;
    public static final Byte BYTE_MINUS_ONE = -1;
    public static final Double DOUBLE_ZERO = 0.0;
    public static final Double DOUBLE_ONE = 1.0;
    public static final Double DOUBLE_MINUS_ONE = -1.0;
    public static final Float FLOAT_ZERO = 0.0f;
    public static final Float FLOAT_ONE = 1.0f;
    public static final Float FLOAT_MINUS_ONE = -1.0f;

    /**
     * Shorthand with 0 as the fallback. An unparsable string therefore cannot be told apart from a
     * real '0'.
     */
    public static int parseInt(String str) {
        return parseIntOrDefault(str, 0);
    }

    /**
     * Integer.parseInt does not trim whitespace. So ' 5' falls back to defaultVal, as do '' and
     * values outside int range such as '3000000000'.
     */
    public static int parseIntOrDefault(String str, int defaultVal) {
        if (str == null) {
            return defaultVal;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }

    /**
     * Same as parseInt: 0 is returned both for bad input and for a real zero.
     */
    public static double parseDouble(String text) {
        return parseDoubleOrDefault(text, 0.0);
    }

    /**
     * Unlike the int version, Double.parseDouble ignores surrounding whitespace. It also accepts
     * forms such as '1e3' (1000.0) or 'NaN'; any other unparsable text returns defaultVal.
     */
    public static double parseDoubleOrDefault(String text, double defaultVal) {
        if (text == null) {
            return defaultVal;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return defaultVal;
        }
    }
}
