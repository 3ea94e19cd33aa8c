/*
 * CoordinatorLayout behavior for a two-page screen. The child sits directly below the main
 * DraggableNestedScrollView and follows its translation. When a vertical nested scroll ends far
 * enough past the bottom of the main view's content, the main view is animated up by its own
 * height so the child fills the screen, and a far enough drag back animates it home. A Scroller
 * drives the animation, stepped by Handler posts that write translationY to the content view,
 * which in turn triggers onDependentViewChanged to move the child.
 */
package com.fendabex.android.invest.ui.common.widget.page;

import android.content.Context;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.View;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.util.DensityUtils;

public class PageBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    private ScrollerCompat scroller;

    private DraggableNestedScrollView contentView;

    private Handler handler;

    /**
     * How far a drag must overshoot before the page flips: 60dp converted to pixels once per
     * instance.
     */
    private final float threshold = DensityUtils.dp2px(60f);

    // 1：停在上页，2：已滑到下页
    private int pageState = 1;

    public PageBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        scroller = ScrollerCompat.create(context, null);
        handler = new Handler();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (dependency.getId() == R.id.main_view) {
            // Stored for the later callbacks, which read it without a null check, so the layout
            // must hold a DraggableNestedScrollView with id main_view.
            contentView = (DraggableNestedScrollView) dependency;
            return true;
        }
        return false;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // Placed at the top, full parent width; its vertical position comes only from the
        // translation set in onDependentViewChanged.
        child.layout(0, 0, parent.getWidth(), child.getMeasuredHeight());
        return true;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Example: a main view 1000px tall at translationY 0 puts the child at 1000, just below
        // it; at -1000 the child sits at 0.
        child.setTranslationY(contentView.getMeasuredHeight() + contentView.getTranslationY());
        return true;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // A new drag stops any running page animation where it is.
        scroller.abortAnimation();
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
        float mTY = contentView.getTranslationY();
        // How far the visible bottom is past the content end; e.g. scrollY 500, height 1000 and
        // content height 1400 give 100.
        float diff = contentView.getScrollY() + contentView.getHeight() - contentView.getContentHeight();

        if (pageState == 1) {
            if (diff >= threshold) {
                // Animates translation from diff to -measuredHeight; e.g. diff 100 and height 1000
                // run from 100 to -1000 over 400 ms.
                scroller.startScroll(0, (int) diff, 0, (int) (-contentView.getMeasuredHeight() - diff), 400);
                pageState = 2;
            }
        } else if (pageState == 2) {
            if (child.getScrollY() <= -threshold) {
                // Runs from the current translation back to 0 over 400 ms.
                scroller.startScroll(0, (int) mTY, 0, (int) -mTY, 400);
                pageState = 1;
            }
        }
        // Posted even when no scroll was started; the first step then finds the scroller finished
        // and stops.
        handler.post(new ScrollRunnable());
    }

    private class ScrollRunnable implements Runnable {

        @Override
        public void run() {
            // Each frame posts itself again until the scroller finishes.
            if (scroller.computeScrollOffset() && contentView != null) {
                contentView.setTranslationY(scroller.getCurrY());
                handler.post(this);
            }
        }
    }
}
