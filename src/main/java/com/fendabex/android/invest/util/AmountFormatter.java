package com.fendabex.android.invest.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats amounts, rates and counts for display: fixed decimals, numbers picked out in text, and
 * values followed by the project's income-type tips.
 */
public class AmountFormatter {

    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    /**
     * Rounds half up to exactly scale decimals, without grouping, e.g. (2, 1234.5) gives
     * "1234.50" and (1, 66.66) gives "66.7".
     */
    public static String formatDecimal(int scale, double value) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The same for an amount sent as text; null or unparsable text counts as 0.
     */
    public static String formatDecimal(int scale, String value) {
        return formatDecimal(scale, NumberUtils.parseDouble(value));
    }

    /**
     * The numbers in the text are shown in red, e.g. in "¥100.00", "3期" or "60秒后重发".
     */
    public static CharSequence format(String text) {
        SpannableString spannable = new SpannableString(StringUtils.emptyIfBlank(text));
        Matcher matcher = NUMBER.matcher(spannable);
        while (matcher.find()) {
            spannable.setSpan(new ForegroundColorSpan(Color.RED), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * The value followed by the income-type tips in smaller type; blank tips add nothing, and a
     * blank value shows as "".
     */
    public static SpannableStringBuilder formatWithTips(String value, String tips) {
        SpannableStringBuilder builder = new SpannableStringBuilder(StringUtils.emptyIfBlank(value));
        if (StringUtils.isNotBlank(tips)) {
            int start = builder.length();
            builder.append(tips);
            builder.setSpan(new RelativeSizeSpan(0.7f), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
