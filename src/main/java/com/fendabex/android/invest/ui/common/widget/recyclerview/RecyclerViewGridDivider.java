/*
 * Item decoration that draws spacing-wide lines around grid items with paint, and also with
 * divider when that drawable is set. onDraw draws horizontal lines first, then vertical ones, each
 * pass iterating over attached children. Child i is treated as row i / spanCount and column i %
 * spanCount, so children must be laid out row by row with spanCount columns. The first row gets
 * lines above and below and the first column gets lines left and right; the others get only below
 * and right, so a line between neighbors is drawn once.
 */
package com.fendabex.android.invest.ui.common.widget.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewGridDivider extends RecyclerView.ItemDecoration {

    private final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;

    /**
     * Line thickness in pixels, also used halved for item offsets.
     */
    private int spacing = 1;

    private int spanCount = 2;

    private Paint paint;

    public RecyclerViewGridDivider(Context context, int spacing, @ColorInt int color, int spanCount) {
        this.spacing = spacing;
        this.paint = new Paint();
        paint.setColor(color);
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Shifts the rect instead of setting its sides: from the zeroed rect RecyclerView passes
        // in, spacing 4 gives 2 on every side. With integer division, spacing 1 gives 0.
        outRect.offset(spacing / 2, spacing / 2);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }

    private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int l, r;
            // Vertical lines span the child plus its top and bottom margins.
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            // First column: with spanCount 2, children 0, 2 and 4. i counts attached children, not
            // adapter positions.
            if (i % spanCount == 0) {
                // The left line sits just outside the left margin, its right edge touching it.
                l = child.getLeft() - params.leftMargin - spacing;
                r = l + spacing;
                if (divider != null) {
                    divider.setBounds(l, top, r, bottom);
                    divider.draw(canvas);
                }
                if (paint != null) {
                    canvas.drawRect(l, top, r, bottom, paint);
                }
                // The right line starts at the outer edge of the child's right margin.
                l = child.getRight() + params.rightMargin;
                r = l + spacing;
            } else {
                l = child.getRight() + params.rightMargin;
                r = l + spacing;
            }
            if (divider != null) {
                divider.setBounds(l, top, r, bottom);
                divider.draw(canvas);
            }
            if (paint != null) {
                canvas.drawRect(l, top, r, bottom, paint);
            }
        }
    }

    private void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int t, b;
            // Each horizontal line reaches spacing past the left margin, so it also covers the
            // corner where it meets the vertical line on that side.
            final int l = child.getLeft() - params.leftMargin - spacing;
            final int r = child.getRight() + params.rightMargin;

            // True only for the first spanCount attached children, e.g. 0 and 1 for spanCount 2,
            // so after scrolling the topmost visible row gets the top line.
            if (i / spanCount == 0) {
                t = child.getTop() - params.topMargin - spacing;
                b = t + spacing;
                if (divider != null) {
                    divider.setBounds(l, t, r, b);
                    divider.draw(canvas);
                }
                if (paint != null) {
                    canvas.drawRect(l, t, r, b, paint);
                }
                // Then the bottom line, which every row gets from the shared drawing after this
                // branch.
                t = child.getBottom() + params.bottomMargin;
                b = t + spacing;
            } else {
                t = child.getBottom() + params.bottomMargin;
                b = t + spacing;
            }
            if (divider != null) {
                divider.setBounds(l, t, r, b);
                divider.draw(canvas);
            }
            if (paint != null) {
                canvas.drawRect(l, t, r, b, paint);
            }
        }
    }
}
