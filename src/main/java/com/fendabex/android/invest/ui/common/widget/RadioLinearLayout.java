package com.fendabex.android.invest.ui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Radio group for RadioRelativeLayout items placed at any depth inside it: when one item is
 * checked, every other item in the group is unchecked.
 */
public class RadioLinearLayout extends LinearLayout {

    private RadioRelativeLayout checkedItem;

    public RadioLinearLayout(Context context) {
        this(context, null);
    }

    public RadioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called by a RadioRelativeLayout when it becomes checked.
     */
    public void setRadioCheck(RadioRelativeLayout item) {
        checkedItem = item;
        uncheckOthers(this);
    }

    public RadioRelativeLayout getCheckedItem() {
        return checkedItem;
    }

    private void uncheckOthers(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioRelativeLayout) {
                // Unchecking is not reported upward, so this does not call back into the group.
                if (child != checkedItem && ((RadioRelativeLayout) child).isChecked()) {
                    ((RadioRelativeLayout) child).setChecked(false);
                }
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child);
            }
        }
    }
}
