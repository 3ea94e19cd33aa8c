/*
 * Draws a ring chart. Each value gets a coloured slice sized against a total parsed from
 * centerText, and a white inner disc covers the middle. centerText is drawn above the centre and
 * the asset-total label below it. setData stores the lists and text and requests a redraw, and
 * onSizeChanged records the view size. onDraw centres a fixed 260dp square in the view, builds
 * fresh paints and draws into it. Nothing is drawn while values is null or empty, and colors needs
 * an entry for each index of values.
 */
package com.fendabex.android.invest.ui.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.NumberUtils;

import java.util.List;

public class CirclePercentView extends View {

    private Paint arcPaint, valuePaint, circlePaint, labelPaint;
    private List<Double> values;
    private List<Integer> colors;
    private float diameter;
    private int width, height;
    private String centerText;

    private int     valueTextSize = 20;
    private int     labelTextSize = 14;
    private int     textGap       = 8;
    /**
     * Chart diameter and inner disc diameter in dp; the visible ring is the 35dp band between
     * them.
     */
    private int     sizeDp        = 260;
    private int     innerSizeDp   = 190;

    public CirclePercentView(Context context) {
        super(context);
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CirclePercentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(List<Double> values, List<Integer> colors, String centerText) {
        this.values = values;
        this.colors = colors;
        this.centerText = centerText;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        width = w;
        height = h;
        // The chart size is fixed at sizeDp and does not follow the view size.
        diameter = DensityUtils.dp2px(sizeDp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (values == null || values.size() <= 0) {
            return;
        }

        // Centres the chart, e.g. a 1080x900px view with a 780px diameter is shifted by (150, 60).
        canvas.translate(width / 2 - diameter / 2, height / 2 - diameter / 2);
        initPaints();
        drawChart(canvas);
    }

    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(1);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeWidth(1);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setStrokeWidth(1);
        valuePaint.setColor(getResources().getColor(R.color.primary_text_color_gray_4a));
        valuePaint.setTextSize(DensityUtils.dp2px(valueTextSize));

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setStrokeWidth(1);
        labelPaint.setColor(getResources().getColor(R.color.hint_color_gray_99));
        labelPaint.setTextSize(DensityUtils.dp2px(labelTextSize));
    }

    private void drawChart(Canvas canvas) {
        RectF rectF = new RectF(0, 0, diameter, diameter);
        // Slices start at the top, since 0 degrees in drawArc points right.
        float start = -90;
        float sweep = 0;

        // A total of zero draws one full grey disc instead of slices.
        if(NumberUtils.parseDouble(centerText) ==  0) {
            arcPaint.setColor(getResources().getColor(R.color.divider_color_gray_d4));
            canvas.drawArc(rectF, 0, 360, true, arcPaint);
        } else {
            for (int i = 0; i < values.size(); i++) {
                arcPaint.setColor(colors.get(i));
                start += sweep;
                // Each slice takes its share of 360 degrees, rounded to whole degrees, so values
                // 30 and 70 with total "100" sweep 108 and 252, starting at -90 and 18.
                sweep = Math.round(values.get(i) * 360 / NumberUtils.parseDouble(centerText));
                canvas.drawArc(rectF, start, sweep, true, arcPaint);
            }
        }

        // Radius is innerSizeDp/2 in integer dp, which is 95dp, centred in the chart square.
        canvas.drawCircle(rectF.right / 2, rectF.bottom / 2, DensityUtils.dp2px(innerSizeDp/2), circlePaint);

        Rect rect = new Rect();
        // centerText is measured and drawn here, so setData must have been given a non-null text.
        valuePaint.getTextBounds(centerText, 0, centerText.length(), rect);
        int textWidth = rect.width();
        int textHeight = rect.height();
        float textOffsetX = rectF.right / 2 - textWidth / 2;
        float textOffsetY = rectF.bottom / 2 + textHeight / 2;
        // The value's baseline sits textGap above where vertically centred text would rest; the
        // label below sits textGap beneath it.
        canvas.drawText(centerText, textOffsetX, textOffsetY - DensityUtils.dp2px(textGap), valuePaint);

        String label = getResources().getString(R.string.asset_total);
        rect = new Rect();
        labelPaint.getTextBounds(label, 0, label.length(), rect);
        textWidth = rect.width();
        textHeight = rect.height();
        textOffsetX = rectF.right / 2 - textWidth / 2;
        textOffsetY = rectF.bottom / 2 + textHeight / 2;
        canvas.drawText(label, textOffsetX, textOffsetY +  DensityUtils.dp2px(textGap), labelPaint);
    }
}
