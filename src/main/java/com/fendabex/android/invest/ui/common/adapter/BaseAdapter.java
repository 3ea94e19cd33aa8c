/*
 * Base for RecyclerView adapters that show a list of items of one type. It owns the item list and
 * the activity used for resources, and it answers the item count from that list. In
 * onBindViewHolder it filters out missing holders, out-of-range positions and null items, and
 * hands each valid item to the subclass's bindItem. Subclasses supply onCreateViewHolder and
 * bindItem.
 */
package com.fendabex.android.invest.ui.common.adapter;

import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView.Adapter 的基类
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter {
    /**
     * Starts empty rather than null, so getItemCount works before setItems is called.
     */
    private List<T> items = new ArrayList<>();

    private BaseActivity activity;

    protected BaseAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    protected BaseActivity getActivity() {
        return activity;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list itself, not a copy, and does not notify the RecyclerView; callers
     * must refresh the view themselves.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @ColorInt
    public final int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(getActivity(), resId);
    }


    public final String getString(@StringRes int resId) {
        return getActivity().getString(resId);
    }


    public final String getString(@StringRes int resId, Object... formatArgs) {
        return getActivity().getString(resId, formatArgs);
    }

    public void removeItem(int index) {
        // Accepts only index < size. For example, with 3 items index 2 is removed and animated
        // away, while index 3 only logs an error.
        if (items != null && items.size() >= index + 1) {
            items.remove(index);
            notifyItemRemoved(index);
        } else {
            Log.e(getClass().getName() + "Err", "remove item failed");
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions past the end of the list and null items are skipped, so the holder keeps its
        // previous content.
        if (holder == null || items == null || items.size() <= position || items.get(position) == null) {
            return;
        }
        bindItem(holder, position, items.get(position));
    }

    /**
     * 将数据item 绑定到ViewHolder
     */
    public abstract void bindItem(@NonNull RecyclerView.ViewHolder viewHolder, int position, @NonNull T item);


    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        private BaseActivity activity;

        public BaseViewHolder(View itemView, BaseActivity activity) {
            super(itemView);
            this.activity = activity;

        }

    }


}
