/*
 * Lets a LinearLayout receive only the bottom system-window inset, so the bottom area, such as a
 * raised soft keyboard, can be padded while the left, top and right insets are dropped. Both inset
 * paths are overridden. The Rect-based fitSystemWindows and the WindowInsets-based
 * onApplyWindowInsets each record the side insets into mInsets and then pass zeroed side insets to
 * the superclass.
 */
package com.fendabex.android.invest.ui.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.WindowInsets;
import android.widget.LinearLayout;

/**
 * 功能：鍵盤彈起佈局不被鍵盤遮擋
 */
public class AdresizeLayout extends LinearLayout {

    /**
     * Side insets last received: slot 0 is left, 1 is top and 2 is right.
     */
    private int[] mInsets = new int[4];

    public AdresizeLayout(Context context) {
        super(context);
    }

    public AdresizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdresizeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdresizeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Final so subclasses keep the side-inset stripping; the bottom field of the Rect is left
     * unchanged.
     */
    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mInsets[0] = insets.left;
            mInsets[1] = insets.top;
            mInsets[2] = insets.right;

            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }

    /**
     * On API 20 and up the insets are rebuilt with only the bottom value kept, e.g. (0, 24, 0,
     * 800) becomes (0, 0, 0, 800) before super applies them.
     */
    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            mInsets[0] = insets.getSystemWindowInsetLeft();
            Log.e("mInsets[0]", mInsets[0] + "");
            mInsets[1] = insets.getSystemWindowInsetTop();
            Log.e("mInsets[1]", mInsets[1] + "");
            mInsets[2] = insets.getSystemWindowInsetRight();
            Log.e("mInsets[2]", mInsets[2] + "");
            insets = insets.replaceSystemWindowInsets(
                    0, 0, 0, insets.getSystemWindowInsetBottom());
            return super.onApplyWindowInsets(insets);
        }
        return insets;
    }
}
