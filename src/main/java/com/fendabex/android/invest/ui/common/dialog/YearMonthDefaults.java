/*
 * Returns fixed defaults for the start year and month, equal to YearMonthDialog's initial
 * startYear and startMonth.
 */
package com.fendabex.android.invest.ui.common.dialog;

public abstract class YearMonthDefaults {


    public static int getDefaultStartYear(YearMonthDialog.OnMonthSelectedListener listener) {
        return 2017;
    }

    public static int getDefaultStartMonth(YearMonthDialog.OnMonthSelectedListener listener) {
        return 3;
    }
}
