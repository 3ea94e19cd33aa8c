/*
 * Fragment that defers its first data load until it is both visible and has a view, and then loads
 * exactly once. setUserVisibleHint and onViewCreated each check both conditions, so whichever
 * happens second calls lazyLoad. Later visibility changes go to onUserVisible and onUserInvisible
 * instead.
 */
package com.fendabex.android.invest.ui.common.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public class BaseSingleLoadFragment extends BaseFragment {
    /**
     * Cleared just before the single lazyLoad call, so lazyLoad never runs twice.
     */
    private boolean needLoad = true;
    private boolean viewCreated = false;

    protected void lazyLoad() {
    }

    protected void onUserVisible() {
    }

    protected void onUserInvisible() {
    }

    private boolean loaded = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Visible before a view exists: this branch skips loading and calls onUserVisible, and
            // onViewCreated performs the load later. Visible after the load has run: onUserVisible
            // is called every time.
            if (needLoad && viewCreated) {
                needLoad = false;
                lazyLoad();
                loaded = true;
            } else {
                onUserVisible();
            }
        } else {
            onUserInvisible();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewCreated) {
            viewCreated = true;
        }
        // Covers the case where the visibility hint was already true before the view existed, such
        // as the first page of a pager.
        if (needLoad && getUserVisibleHint()) {
            needLoad = false;
            lazyLoad();
            loaded = true;
        }
    }
}
