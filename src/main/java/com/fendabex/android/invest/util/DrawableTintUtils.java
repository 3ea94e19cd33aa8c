/*
 * Tints a drawable with a single color taken from a color resource. The color is resolved through
 * the application context, so callers need no Context of their own.
 */
package com.fendabex.android.invest.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.app.MiApplication;

public class DrawableTintUtils {

    private static final int[] TINT_ATTRS = {
            R.attr.backgroundTint,
            R.attr.backgroundTintMode
    };

    /**
     * ColorStateList.valueOf maps every state to the same color, so pressed or disabled states get
     * no separate tint. The tint is set on the wrapped drawable.
     */
    public static void tintDrawable(Drawable drawable, @ColorRes int colorRes) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        wrappedDrawable = DrawableCompat.wrap(wrappedDrawable);
        DrawableCompat.setTintList(wrappedDrawable,
                ColorStateList.valueOf(ContextCompat.getColor(MiApplication.getContext(), colorRes)));
    }
}
