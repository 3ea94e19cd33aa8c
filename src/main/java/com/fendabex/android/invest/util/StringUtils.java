/*
 * Null-tolerant CharSequence helpers for emptiness, blankness and equality. It also covers string
 * masking, money formatting and a four-digit random prefix.
 */
package com.fendabex.android.invest.util;

import java.text.NumberFormat;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Compares two CharSequences equality.
     *
     * @param cs1 the first string
     * @param cs2 the second string
     * @return {@code true} if the CharSequences match, {@code false} otherwise
     */
    public static boolean isEqual(final CharSequence cs1, final CharSequence cs2) {
        // Checks run cheapest first: same reference (which includes both null), then one null,
        // then different lengths. Only same-length pairs reach the char-by-char comparison.
        if (cs1 == cs2) {
            return true;
        }
        if (cs1 == null || cs2 == null) {
            return false;
        }
        if (cs1.length() != cs2.length()) {
            return false;
        }
        if (cs1 instanceof String && cs2 instanceof String) {
            return cs1.equals(cs2);
        }
        // Mixed types, such as a String and a StringBuilder holding the same text, compare equal
        // here, unlike with String.equals.
        return regionMatches2(cs1, false, 0, cs2, 0, cs1.length());
    }

    /**
     * Compares length chars of cs, starting at thisStart, with substring starting at start,
     * optionally ignoring case. Returns false for negative offsets or a range that runs past the
     * end of either sequence.
     */
    static boolean regionMatches2(final CharSequence cs, final boolean ignoreCase, final int thisStart,
                                  final CharSequence substring, final int start, final int length)    {
        // When both are Strings, the JDK method is used directly; the loop below handles every
        // other CharSequence type.
        if (cs instanceof String && substring instanceof String) {
            return ((String) cs).regionMatches(ignoreCase, thisStart, (String) substring, start, length);
        }
        int index1 = thisStart;
        int index2 = start;
        int tmpLen = length;

        final int srcLen = cs.length() - thisStart;
        final int otherLen = substring.length() - start;

        if (thisStart < 0 || start < 0 || length < 0) {
            return false;
        }

        if (srcLen < length || otherLen < length) {
            return false;
        }

        while (tmpLen-- > 0) {
            final char c1 = cs.charAt(index1++);
            final char c2 = substring.charAt(index2++);

            if (c1 == c2) {
                continue;
            }

            if (!ignoreCase) {
                return false;
            }

            // The same check as in String.regionMatches():
            if (Character.toUpperCase(c1) != Character.toUpperCase(c2)
                    && Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Blank means null, empty, or made only of characters that Character.isWhitespace accepts, so
     * ' \t\n' counts as blank.
     */
    public static boolean isBlank(final CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(final CharSequence cs) {
        return !isBlank(cs);
    }

    /**
     * Returns the input unchanged when it has non-whitespace text, otherwise ''. Callers therefore
     * never get null back.
     */
    public static CharSequence emptyIfBlank(final CharSequence cs) {
        if (isNotBlank(cs)) {
            return cs;
        }
        return "";
    }

    /**
     * For strings of 11 or more chars, the chars from start to end-1 become stars; for example,
     * '13812345678' with 3 and 7 gives '138****5678'. Shorter strings become '****'. Offsets out
     * of range throw StringIndexOutOfBoundsException, and a null s throws NullPointerException.
     */
    public static String maskString(String s, int start, int end) {
        if (s.length()>= 11) {
            int length = end - start;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                sb.append("*");
            }
            return s.substring(0, start) + sb + s.substring(end);
        }
        return "****";
    }

    /**
     * Null or empty input gives ''. Any other text must parse as a double, or
     * NumberFormatException escapes. The output uses the default locale with at least two
     * decimals; for example, '1234.5' gives '¥ 1,234.50' in an English locale.
     */
    public static String formatMoney(String money, int scale) {
        String formatMoney = "";
        if (money == null || money.length() < 1) {
            return formatMoney;
        }
        double val = Double.parseDouble(money);
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(2);
        formatMoney = "¥ " + format.format(val);
        return formatMoney;
    }

    private static String randomCode() {
        // Math.random() is in [0,1), so the value runs from 1000 to 9999 and always has four
        // digits.
        int code = (int) (Math.random() * 9000 + 1000);
        return String.valueOf(code);
    }

    /**
     * For example, 'abc' may become '4821abc'.
     */
    public static String prependRandomCode(String base) {
        return randomCode().concat(base);
    }
}
