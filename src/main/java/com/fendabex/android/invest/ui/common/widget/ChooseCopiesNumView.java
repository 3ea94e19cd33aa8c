/*
 * Provides a quantity stepper: a subtract button, an editable number field and an add button, kept
 * between a minimum and a maximum. Clicks, leaving the field and the public setters all write a
 * candidate into pendingNum and then call clampAndRefresh. That method clamps the candidate, sets
 * which buttons are enabled, commits it to currentNum, rewrites the field and, when asked, tells
 * the data listener. The layout itself is focusable, so the IME done action and keyboard hiding
 * can move focus off the field, which commits the typed text.
 */
package com.fendabex.android.invest.ui.common.widget;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.common.util.KeyboardVisibilityListener;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.NumberUtils;

/**
 * 购买份数选择控件
 *
 */

public class ChooseCopiesNumView extends LinearLayoutCompat implements View.OnClickListener {

    private OnDataChangeListener dataListener;
    private TextView            addButton;
    private TextView            subtractButton;
    private KeyEditTextView numInput;
    /**
     * Committed value, shown in the field and returned by getCurrentNum.
     */
    private int                 currentNum = 1;
    /**
     * Candidate value that clampAndRefresh checks before copying it to currentNum.
     */
    private int                 pendingNum = currentNum;
    /**
     * Both bounds are inclusive and default to 1 and 10.
     */
    private int                 minNum     = 1;
    private int                 maxNum     = 10;
    private OnFocusListener     focusListener;

    public ChooseCopiesNumView(Context context) {
        this(context, null);
    }

    public ChooseCopiesNumView(Context context, @Nullable android.util.AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseCopiesNumView(Context context, @Nullable android.util.AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.shape_corner_4_stroke_gray_ee_bg_white);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(DensityUtils.dp2px(29.0F));
        inflate(getContext(), R.layout.widget_choose_copies_num_layout, this);
        addButton = findViewById(R.id.btn_add);
        subtractButton = findViewById(R.id.btn_subtract);
        numInput = findViewById(R.id.num_input);
        addButton.setOnClickListener(this);
        subtractButton.setOnClickListener(this);
        numInput.setText(String.valueOf(currentNum));
        // 键盘确定动作
        numInput.setOnEditorActionListener((view, actionId, event) -> {
            // Taking focus onto this layout makes the field lose it, which runs the focus handler
            // below; returning false does not consume the action.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                requestFocus();
            }
            return false;
        });
        // 控件焦点变化
        numInput.setOnFocusChangeListener((v, hasFocus) -> {
            // On losing focus the keyboard is hidden and the typed text becomes the candidate,
            // with minNum passed as the fallback for text that doesn't parse.
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
                pendingNum = NumberUtils.parseIntOrDefault(numInput.getText().toString(), minNum);
                refreshView();
            }
            if (focusListener != null) {
                focusListener.onFocusChange(hasFocus);
            }
        });
        // 软键盘隐藏时控件释放焦点
        numInput.setKeyboardListener(new KeyboardVisibilityListener.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {

            }

            @Override
            public void onKeyboardHidden() {
                ChooseCopiesNumView.this.requestFocus();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                // At a bound the count stays the same, but the refresh still runs and keeps the
                // button disabled.
                if (pendingNum < maxNum) pendingNum++;
                refreshView();
                break;
            case R.id.btn_subtract:
                if (pendingNum > minNum) pendingNum--;
                refreshView();
                break;
            default:
                break;
        }
    }

    private void setButtonEnabled(TextView textView, boolean enable) {
        if (enable) {
            textView.setEnabled(true);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text_color_gray_4a));
        } else {
            textView.setEnabled(false);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_dc));
        }
    }

    private void refreshView() {
        clampAndRefresh(true);
    }

    /**
     * 对输入的数值等一些操作进行控制和数值同步。
     */
    private void clampAndRefresh(boolean trigger) {
        // An inverted range is treated as the defaults 1 to 10 while it stays inverted; equal
        // bounds pin the value, e.g. min 5 and max 5 always give 5.
        int lowNum = minNum;
        int highNum = maxNum;
        if (lowNum > highNum) {
            lowNum = 1;
            highNum = 10;
        } else if (lowNum == highNum) {
            pendingNum = lowNum;
        }

        // A candidate below the lower bound is raised to it; e.g. range 1 to 10 and candidate 0
        // gives 1 with subtract disabled.
        if (lowNum > pendingNum) {
            pendingNum = lowNum;
            setButtonEnabled(subtractButton, false);
        } else if (lowNum == pendingNum) {
            setButtonEnabled(subtractButton, false);
        } else {
            setButtonEnabled(subtractButton, true);
        }

        // Likewise a candidate of 12 in 1 to 10 becomes 10 and disables add.
        if (highNum < pendingNum) {
            pendingNum = highNum;
            setButtonEnabled(addButton, false);
        } else if (highNum == pendingNum) {
            setButtonEnabled(addButton, false);
        } else {
            setButtonEnabled(addButton, true);
        }

        // The field is editable only when the range holds more than one value.
        numInput.setEnabled(lowNum < highNum);

        // Only a changed value is committed and reported; the listener gets the field's text, e.g.
        // "3", and trigger false keeps it silent.
        if (pendingNum != currentNum) {
            currentNum = pendingNum;
            numInput.setText(String.valueOf(currentNum));
            if (trigger && dataListener != null) {
                dataListener.onDataChange(numInput.getText().toString());
            }
            // Moves the caret after the last digit.
            numInput.setSelection(numInput.getText().length());
        }
        // 输入框内容与当前值不一致时恢复
        if (currentNum != NumberUtils.parseIntOrDefault(numInput.getText().toString(), -1)) {
            numInput.setText(String.valueOf(currentNum));
        }

    }

    public int getCurrentNum() {
        return currentNum;
    }

    /**
     * Setting a bound re-clamps at once and notifies on change, so narrowing max from 10 to 5
     * while 8 is shown reports "5".
     */
    public void setMaxValue(int maxValue) {
        this.maxNum = maxValue;
        refreshView();
    }

    public void setMinValue(int minValue) {
        this.minNum = minValue;
        refreshView();
    }

    /**
     * Always notifies on change; setCurrentNum with false sets the value quietly.
     */
    public void setNumInput(@IntRange(from = 0) int num) {
        setCurrentNum(num, true);
    }

    public void setCurrentNum(@IntRange(from = 0) int num, boolean trigger) {
        this.pendingNum = num;
        clampAndRefresh(trigger);
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        dataListener = listener;
    }

    public void setOnFocusListener(OnFocusListener listener) {
        this.focusListener = listener;
    }

    public interface OnDataChangeListener {
        void onDataChange(String data);
    }


    public interface OnFocusListener {
        void onFocusChange(boolean hasFocus);
    }
}
