/*
 * Bottom sheet that lists every month from a start year and month up to the current month in a
 * NumberPicker. On confirm, it passes the chosen "yyyy-MM" text to a listener. initView takes the
 * start year and month from that listener, replacing the field defaults, so setListener must be
 * called before the view is initialized for them to apply. The picker opens on the current month.
 */
package com.fendabex.android.invest.ui.common.dialog;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.common.base.fragment.BaseBottomSheetFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @description 年月份对话框
 */
public class YearMonthDialog extends BaseBottomSheetFragment {
    private OnMonthSelectedListener listener;
    /**
     * Used when no listener is set; initView replaces these with the listener's values.
     */
    public int startYear = 2017;
    public int startMonth = 3;

    public void setListener(OnMonthSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void initView(View view) {
        NumberPicker monthPicker = view.findViewById(R.id.time_picker);
        // Blocks focus on the picker's inner text field, so a value cannot be typed in.
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hideDivider(monthPicker);
        if (listener != null) {
            startYear = listener.getStartYear();
            startMonth = listener.getStartMonth();
        }
        populateMonths(monthPicker);
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            // The picker's value is an index into the displayed labels, so this yields the
            // "yyyy-MM" string built in populateMonths.
            String value = monthPicker.getDisplayedValues()[monthPicker.getValue()];
            // Confirming without a listener only dismisses the dialog.
            if (listener != null) {
                listener.onSelected(value);
            }
            dismissAllowingStateLoss();
        });
    }

    private void populateMonths(NumberPicker monthPicker) {
        Calendar cal = Calendar.getInstance();
        int endYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to match the 1 to 12 loop.
        int currentMonth = cal.get(Calendar.MONTH) + 1;
        List<String> items = new ArrayList<>();
        for (int year = startYear; year <= endYear; year++) {
            for (int month = 1; month <= 12; month++) {
                // In the current year months stop at the current month; if the start year equals
                // the current year, months also begin at startMonth.
                if (year == endYear) {
                    if (month <= currentMonth && (year != startYear || month >= startMonth)) {
                        // The month is zero-padded to two digits, so 3 becomes "03".
                        items.add(year + "-" + (month < 10 ? "0" + month : String.valueOf(month)));
                    }
                } else {
                    // In the start year, months before startMonth are skipped. With startMonth 3,
                    // the list begins at "-03" of that year.
                    if (year - startYear == 0) { // 起始年份
                        if (month >= startMonth) {
                            items.add(year + "-" + (month < 10 ? "0" + month : String.valueOf(month)));
                        }
                    } else if (year - startYear > 0) {
                        items.add(year + "-" + (month < 10 ? "0" + month : String.valueOf(month)));
                    }
                }
            }
        }
        String[] data = items.toArray(new String[items.size()]);
        // Indices 0 to length-1 map one to one onto data, which is what the confirm handler relies
        // on.
        monthPicker.setMaxValue(data.length - 1);
        monthPicker.setMinValue(0);
        // With wrapping off, scrolling stops at the first and last month instead of cycling.
        monthPicker.setWrapSelectorWheel(false);
        // Builds the current month's label with the same zero-padding used for the list, so
        // indexOf can find it.
        int selectedIndex = currentMonth < 10
                ? items.indexOf(endYear + "-" + "0" + currentMonth) : items.indexOf(endYear + "-" + currentMonth);
        monthPicker.setDisplayedValues(data);
        monthPicker.setValue(selectedIndex);
    }

    private void hideDivider(NumberPicker picker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            // Finds NumberPicker's private mSelectionDivider field by name and sets it to a
            // transparent drawable, hiding the selection lines. Errors are only printed.
            if ("mSelectionDivider".equals(pf.getName())) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(Color.TRANSPARENT));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Callers implement this to receive the chosen "yyyy-MM" text and to supply the first year and
     * month listed.
     */
    public interface OnMonthSelectedListener {

        void onSelected(String date);

        int getStartYear();

        int getStartMonth();
    }

    public static YearMonthDialog newInstance() {
        Bundle args = new Bundle();
        YearMonthDialog dialog = new YearMonthDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_year_month_layout;
    }

}
