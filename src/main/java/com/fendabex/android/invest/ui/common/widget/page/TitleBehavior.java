/*
 * Fades two children of the coordinator as the main DraggableNestedScrollView is translated. A
 * Toolbar child gains opacity and the back button loses it, both in proportion to how far the main
 * view has moved relative to its own height. A child faded to zero becomes GONE and is shown again
 * once its alpha rises.
 */
package com.fendabex.android.invest.ui.common.widget.page;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.util.Logger;

public class TitleBehavior extends CoordinatorLayout.Behavior {

    public TitleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency.getId() == R.id.main_view;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (child != null) {
            if (child instanceof Toolbar) {
                if (!(dependency instanceof DraggableNestedScrollView)) return false;
                DraggableNestedScrollView nestedScrollView = (DraggableNestedScrollView) dependency;
                // Alpha is |translationY / height|: 0 on the first page and 1 once the view has
                // moved its full height; e.g. -500 of 1000 gives 0.5.
                child.setAlpha(Math.abs(nestedScrollView.getTranslationY() / nestedScrollView.getMeasuredHeight()));
                if (child.getAlpha() <= 0.f) {
                    child.setVisibility(View.GONE);
                } else {
                    child.setVisibility(View.VISIBLE);
                }
            } else if (child.getId() == R.id.btn_back) {
                if (!(dependency instanceof DraggableNestedScrollView)) return false;
                DraggableNestedScrollView nestedScrollView = (DraggableNestedScrollView) dependency;
                // Mirror of the toolbar case; e.g. -250 of 1000 gives 0.75.
                child.setAlpha(1 - Math.abs(nestedScrollView.getTranslationY() / nestedScrollView.getMeasuredHeight()));
                if (child.getAlpha() <= 0.f) {
                    child.setVisibility(View.GONE);
                } else {
                    child.setVisibility(View.VISIBLE);
                }
                Logger.d("error", "y:" + nestedScrollView.getTranslationY() + "  mh:" + nestedScrollView.getMeasuredHeight() + "  alpha:" + child.getAlpha());
            }
        }
        // Returns true even for children that match neither case.
        return true;
    }
}
