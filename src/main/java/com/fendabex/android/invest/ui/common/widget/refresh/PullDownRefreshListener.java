/*
 * Callback the refresh view calls when a pull-down refresh starts.
 */
package com.fendabex.android.invest.ui.common.widget.refresh;

/**
 * 下拉刷新事件回调
 */
public interface PullDownRefreshListener {
    void onRefresh();
}
