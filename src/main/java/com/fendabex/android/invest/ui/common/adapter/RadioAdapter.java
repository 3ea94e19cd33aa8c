/*
 * Base for single-choice list adapters; it passes no activity, so getActivity() returns null.
 */
package com.fendabex.android.invest.ui.common.adapter;

/**
 * 单选列表 adapter
 */
public abstract class RadioAdapter<T> extends BaseAdapter<T> {

    protected RadioAdapter() {
        super(null);
    }
}
