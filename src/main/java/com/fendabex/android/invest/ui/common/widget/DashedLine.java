/*
 * Draws a horizontal dashed line along the top edge of the view, 2dp thick, in the colour from the
 * DashedLine styleable, or light grey if that is unset. Dash length and gap both start at 4dp. The
 * setters take dp, convert it with dpToPx, build a new DashPathEffect from the current pair and
 * request a redraw.
 */
package com.fendabex.android.invest.ui.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import com.fendabex.android.invest.R;

public class DashedLine extends View {

    private Paint paint;
    private Path path;
    private PathEffect effect;

    private float dashWidth;
    private float dashGap;

    public DashedLine(Context context) {
        this(context, null);
    }

    public DashedLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DashedLine);
        // Reads the first attribute of the DashedLine styleable as the colour.
        @ColorInt int colorId = typedArray.getColor(0, Color.LTGRAY);
        typedArray.recycle();

        dashWidth = 4;
        // Both dash and gap become the pixel value of 4dp.
        dashWidth = dashGap = dpToPx(dashWidth);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(2));
        paint.setColor(colorId);
        path = new Path();
        effect = new DashPathEffect(new float[]{dashWidth, dashGap}, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starts half a gap in from the left edge.
        path.moveTo(dashGap / 2, paint.getStrokeWidth() / 2);
        // The line runs half the stroke width below the top edge, so the whole 2dp stroke lies inside the view.
        path.lineTo(getWidth(), paint.getStrokeWidth() / 2);
        paint.setPathEffect(effect);
        canvas.drawPath(path, paint);
    }

    /**
     * Takes dp; the current gap is kept in the new effect.
     */
    public void setDashWidth(float dashWidth) {
        this.dashWidth = dpToPx(dashWidth);
        this.effect = new DashPathEffect(new float[]{this.dashWidth, this.dashGap}, 0);
        invalidate();
    }

    public void setDashColor(@ColorInt int colorId) {
        this.paint.setColor(colorId);
        invalidate();
    }

    public void setDashGap(float dashGap) {
        this.dashGap = dpToPx(dashGap);
        this.effect = new DashPathEffect(new float[]{this.dashWidth, this.dashGap}, 0);
        invalidate();
    }

    /**
     * Rounds to the nearest pixel: 2dp at density 1.5 is 3.0, plus 0.5 is 3.5, truncated to 3.
     */
    public int dpToPx(float value) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }
}
