package com.fendabex.android.invest.ui.common.widget.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line of a given thickness and color between the items of a linear list; the grid
 * counterpart is RecyclerViewGridDivider. An optional first offset puts the same kind of line
 * before the first item too.
 */
public class RecyclerViewLinearDivider extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int dividerSize;
    private final int firstOffset;
    private final float density;
    private final Paint paint;

    /**
     * Insets of the line from the list's start and end edges in pixels; nothing is drawn there.
     */
    private int startMargin;
    private int endMargin;

    public RecyclerViewLinearDivider(Context context, int orientation, int dividerSize, @ColorInt int color) {
        this(context, orientation, dividerSize, color, 0);
    }

    /**
     * @param orientation LinearLayoutManager.VERTICAL or HORIZONTAL, as the list's own
     * @param dividerSize thickness in pixels
     * @param firstOffset space in pixels before the first item, 0 for none
     */
    public RecyclerViewLinearDivider(Context context, int orientation, int dividerSize, @ColorInt int color, int firstOffset) {
        this.orientation = orientation;
        this.dividerSize = dividerSize;
        this.firstOffset = firstOffset;
        this.density = context.getResources().getDisplayMetrics().density;
        paint = new Paint();
        paint.setColor(color);
    }

    /**
     * Insets the line by margin dp at both ends.
     */
    public void setMargin(int margin) {
        startMargin = endMargin = (int) (margin * density + 0.5f);
    }

    /**
     * Insets the line by margin dp at the start only.
     */
    public void setStartMargin(int margin) {
        startMargin = (int) (margin * density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int before = position == 0 ? firstOffset : 0;
        // No line after the last item.
        int after = position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1 ? dividerSize : 0;
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Rect offsets = new Rect();
            getItemOffsets(offsets, child, parent, state);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                int left = parent.getPaddingLeft() + startMargin;
                int right = parent.getWidth() - parent.getPaddingRight() - endMargin;
                int top = child.getTop() - params.topMargin;
                int bottom = child.getBottom() + params.bottomMargin;
                drawLine(c, left, top - offsets.top, right, top);
                drawLine(c, left, bottom, right, bottom + offsets.bottom);
            } else {
                int top = parent.getPaddingTop() + startMargin;
                int bottom = parent.getHeight() - parent.getPaddingBottom() - endMargin;
                int left = child.getLeft() - params.leftMargin;
                int right = child.getRight() + params.rightMargin;
                drawLine(c, left - offsets.left, top, left, bottom);
                drawLine(c, right, top, right + offsets.right, bottom);
            }
        }
    }

    private void drawLine(Canvas c, int left, int top, int right, int bottom) {
        if (right > left && bottom > top) {
            c.drawRect(left, top, right, bottom, paint);
        }
    }
}
