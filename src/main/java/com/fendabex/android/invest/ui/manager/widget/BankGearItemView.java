/*
 * A selectable list row that inflates a layout holding a date label and a remaining-period label
 * into itself, sizes and pads itself in dp, and lets callers fill the two labels through setters.
 */
package com.fendabex.android.invest.ui.manager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.common.widget.RadioRelativeLayout;
import com.fendabex.android.invest.util.DensityUtils;

public class BankGearItemView extends RadioRelativeLayout {

    private TextView dateView;
    private TextView remainingPeriodView;

    public BankGearItemView(Context context) {
        this(context, null);
    }

    public BankGearItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BankGearItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The row is at least 54dp tall with 8dp top and bottom padding, and DensityUtils converts
        // these to pixels for the current screen.
        setMinimumHeight(DensityUtils.dp2px(54.0f));
        setPadding(0, DensityUtils.dp2px(8.0f), 0, DensityUtils.dp2px(8.0f));
        setBackgroundResource(R.drawable.selector_white2gray_bg);

        // Inflating with this view as root attaches the children, so the lookups below find them;
        // both setters rely on these two fields being set here.
        inflate(getContext(), R.layout.item_gear_order_layout, this);
        dateView = (TextView) findViewById(R.id.date);
        remainingPeriodView = (TextView) findViewById(R.id.remaining_period);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setDate(String date) {
        dateView.setText(date);
    }

    public void setStatus(String status) {
        remainingPeriodView.setText(status);
    }
}
