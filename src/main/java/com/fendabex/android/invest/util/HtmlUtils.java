package com.fendabex.android.invest.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Turns the HTML markup of string resources and server texts into styled text.
 */
public class HtmlUtils {

    /**
     * Uses the legacy mode on API 24 and above, which matches the one-argument form below it.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
