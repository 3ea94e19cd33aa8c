package com.fendabex.android.invest.util;

import android.util.DisplayMetrics;

import com.fendabex.android.invest.app.MiApplication;

/**
 * Converts between dp and pixels and reads the screen size, using the display metrics of the
 * application context.
 */
public class DensityUtils {

    /**
     * Rounds to the nearest pixel, e.g. 10dp on a density of 1.5 gives 15.
     */
    public static int dp2px(float dpValue) {
        return (int) (dpValue * getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(float pxValue) {
        return (int) (pxValue / getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics() {
        return MiApplication.getContext().getResources().getDisplayMetrics();
    }
}
