package com.fendabex.android.invest.ui.common.widget.page;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * NestedScrollView whose content can be dragged past its bottom (and past its top), at half the
 * finger's speed. The overdrag shows in getScrollY() until the finger is lifted, so PageBehavior
 * can compare it with getContentHeight() in onStopNestedScroll; then the view snaps back.
 */
public class DraggableNestedScrollView extends NestedScrollView {

    private float lastY;
    /** Pixels dragged past the bottom (positive) or past the top (negative). */
    private int overDrag;

    public DraggableNestedScrollView(Context context) {
        this(context, null);
    }

    public DraggableNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Height of the scrolled content with this view's paddings; equal to getScrollY() +
     * getHeight() when scrolled to the bottom.
     */
    public int getContentHeight() {
        return getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() + getPaddingTop() + getPaddingBottom() : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        int range = Math.max(0, getContentHeight() - getHeight());
        if (action == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
            overDrag = 0;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float dy = lastY - ev.getY();
            lastY = ev.getY();
            int side = overDrag != 0 ? Integer.signum(overDrag)
                    : dy > 0 && getScrollY() >= range ? 1 : dy < 0 && getScrollY() <= 0 ? -1 : 0;
            if (side != 0) {
                overDrag += (int) (dy / 2);
                // Dragging back across the edge ends the overdrag.
                if (Integer.signum(overDrag) != side) overDrag = 0;
            }
        }

        // The super call clamps the scroll position to the content, so the overdrag is applied
        // after it, through onOverScrolled, which sets the position unclamped.
        boolean handled = super.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_MOVE && overDrag != 0) {
            onOverScrolled(getScrollX(), (overDrag > 0 ? range : 0) + overDrag, false, true);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && overDrag != 0) {
            // The behaviour has read the overdrag by now (the super call ended the nested scroll).
            overDrag = 0;
            scrollTo(getScrollX(), getScrollY());
        }
        return handled;
    }
}
