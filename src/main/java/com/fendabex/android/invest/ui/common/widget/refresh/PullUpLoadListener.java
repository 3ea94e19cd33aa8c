/*
 * Callback the refresh view calls when scrolling reaches the list end.
 */
package com.fendabex.android.invest.ui.common.widget.refresh;

/**
 * 上拉加载事件回调
 */

public interface PullUpLoadListener {
    void onLoadMore();
}
