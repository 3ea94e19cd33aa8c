/*
 * Helper that puts one page of list data into a BaseAdapter. Page 0 replaces the items; any later
 * page appends them and notifies only the inserted range. It returns false without touching the
 * adapter when there is nothing to apply.
 */
package com.fendabex.android.invest.ui.common.util;

import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;

import java.util.List;

public class AdapterDataUtils {
    // 第一页数据、或者分页加载数据共用一个地方
    public static <T> boolean appendOrReplace(List<T> uiData, BaseAdapter<T> adapter, int pageNum) {
        // False for a null or empty page, a null adapter or a negative page number. Callers can
        // treat an empty page as the end of the list.
        if (uiData == null || uiData.isEmpty() || adapter == null || pageNum < 0) {
            return false;
        }
        // Page 0 swaps in the new list and redraws everything.
        if (pageNum == 0) {
            adapter.setItems(uiData);
            adapter.notifyDataSetChanged();
        } else {
            // The size is captured before appending so the insert notice starts at the right
            // position. For example, 20 existing items plus a page of 10 gives
            // notifyItemRangeInserted(20, 10).
            int originSize = adapter.getItems().size();
            adapter.getItems().addAll(uiData);
            adapter.notifyItemRangeInserted(originSize, uiData.size());
        }
        return true;
    }
}
