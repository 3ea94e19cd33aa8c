/*
 * Builds a button-like FrameLayout that stacks a centred text view and a small indeterminate
 * ProgressBar. setLoading swaps which of the two is visible, and performClick reads the same flag
 * to drop clicks. The text, colour, size and icon setters forward to the inner text view, and
 * setProgressColor tints the spinner's drawable.
 */
package com.fendabex.android.invest.ui.common.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 带加载状态的文字按钮（发送验证码、计算等）：请求进行中显示转圈并忽略点击，结束后恢复文字。
 */
public class LoadingButton extends FrameLayout {

    private AppCompatTextView textView;
    private ProgressBar progressBar;
    private boolean loading = false;

    public LoadingButton(Context context) {
        this(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textView = new AppCompatTextView(context);
        textView.setGravity(Gravity.CENTER);
        // Both children are centred in the same frame, so the spinner appears exactly where the
        // text was.
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // Starts hidden, so a new button shows only its text.
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * 加载中文字隐藏但仍占位，按钮大小不变。
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        textView.setVisibility(loading ? INVISIBLE : VISIBLE);
        // The spinner is GONE rather than INVISIBLE when idle, so only the text decides the idle
        // size.
        progressBar.setVisibility(loading ? VISIBLE : GONE);
    }

    /**
     * Because of the short-circuit, the click listener never runs and false is returned while
     * loading; setLoading does not change the enabled state.
     */
    @Override
    public boolean performClick() {
        // 加载中的点击不交给监听者，避免重复请求
        return !loading && super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Also sets the inner text view's enabled state, so a colour state list on the text can
        // switch to its disabled colour; the spinner is left as it is.
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(@ColorInt int color) {
        textView.setTextColor(color);
    }

    /**
     * @param size 字号，单位 sp
     */
    public void setTextSize(float size) {
        textView.setTextSize(size);
    }

    public void setProgressColor(@ColorInt int color) {
        // SRC_IN keeps the drawable's shape and alpha but replaces its colour with the given one.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * 文字左侧的图标。
     */
    public void setDrawable(@DrawableRes int resId) {
        // Passing 0 for the other three sides clears any top, right or bottom drawable.
        textView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
