package com.fendabex.android.invest.ui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Tappable row that holds a multiple-choice box and its label (the "select all" row of the
 * coupon list); the screen handles the tap itself. Unlike RadioRelativeLayout it belongs to no
 * radio group.
 */
public class MultiRelativeLayout extends RelativeLayout {

    public MultiRelativeLayout(Context context) {
        super(context);
    }

    public MultiRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
