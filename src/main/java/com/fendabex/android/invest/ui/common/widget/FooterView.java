/*
 * Provides the footer shown under a RecyclerView's items. It holds at most one child: a loading
 * view or a no-more-data view, and either can be replaced by a custom view. init inflates both
 * defaults without attaching them, and setType clears the footer and adds the chosen view with the
 * shared centred layout params. When the list uses a GridLayoutManager, setRecyclerView installs a
 * span lookup so the footer row spans the full width.
 */
package com.fendabex.android.invest.ui.common.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fendabex.android.invest.R;

/**
 * RecyclerView footer view
 *
 */

public class FooterView extends FrameLayout {

    private FrameLayout.LayoutParams layoutParams;
    private View loadingView;
    private View noMoreView;
    private View customLoadingView;
    private View customNoMoreView;
    private View currentView;

    private int type;

    private RecyclerView recyclerView;

    public FooterView(Context context) {
        this(context, null);
    }

    public FooterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The footer matches the parent width and wraps its height; the same params object is
        // reused for each child added in setType.
        setLayoutParams(layoutParams);

        // Inflated with attachToRoot false so setType can add them later.
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.footer_loading,
                this, false);
        noMoreView = LayoutInflater.from(getContext()).inflate(R.layout.footer_no_more,
                this, false);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Passing the same list again does nothing; a new one replaces the old.
        if (this.recyclerView == recyclerView) {
            return;
        } else {
            this.recyclerView = recyclerView;
        }
        if (null != this.recyclerView && this.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The position equal to the adapter's item count, the slot after the last
                    // item, gets the full span; e.g. 9 items and 3 spans makes position 9 span 3.
                    // Every other position spans 1, replacing any earlier lookup.
                    return position == FooterView.this.recyclerView.getAdapter().getItemCount() ? layoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Takes effect from the next setType call on.
     */
    public void setCustomLoadingView(View customLoadingView) {
        this.customLoadingView = customLoadingView;
    }

    public void setCustomNoMoreView(View customNoMoreView) {
        this.customNoMoreView = customNoMoreView;
    }

    public void setType(int type) {
        this.removeAllViews();
        this.type = type;
        // 1: no more data; any other value: loading
        if (this.type == 1) {
            currentView = null != customNoMoreView ? customNoMoreView : noMoreView;
            this.addView(currentView, layoutParams);
        } else {
            currentView = null != customLoadingView ? customLoadingView : loadingView;
            this.addView(currentView, layoutParams);
        }
    }
}
