/*
 * Lazy-loading fragment whose whole view is a single swipe-refresh recycler view with a default
 * empty view. The view is built once and handed to subclasses through initRecyclerView. The first
 * lazy load from the parent class triggers a refresh.
 */
package com.fendabex.android.invest.ui.common.base.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.android.invest.ui.common.widget.EmptyView;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;

public abstract class BaseListFragment extends BaseSingleLoadFragment {
    protected abstract void initRecyclerView(@NonNull SwipedRefreshRecyclerView recyclerView, @Nullable Bundle savedInstanceState);

    private SwipedRefreshRecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built only on the first call and returned again on later view creations. Subclass setup
        // therefore runs once, with the savedInstanceState of that first call.
        if (recyclerView == null) {
            recyclerView = new SwipedRefreshRecyclerView(getContext());
            recyclerView.setEmptyView(EmptyView.createDefault(getBaseActivity()));
            initRecyclerView(recyclerView, savedInstanceState);
        }
        return recyclerView;
    }

    @Override
    protected void lazyLoad() {
        // The one-time lazy load is just a pull-to-refresh started in code.
        refresh();
    }

    public void refresh() {
        // Silently does nothing before onCreateView has built the view.
        if (recyclerView != null) {
            recyclerView.startRefresh();
        }
    }
}
