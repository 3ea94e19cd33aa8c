/*
 * Base for one RecyclerView row. It holds the row's data, its view type number and the owning
 * activity, all fixed at construction, while subclasses supply holder creation and binding from
 * ViewCell.
 */
package com.fendabex.android.invest.ui.common.widget.multi;

import android.support.v4.app.FragmentActivity;

public abstract class BaseCell<D> implements ViewCell<D> {

    private D data;

    private int type;

    private FragmentActivity activity;

    public BaseCell(D data, int type, FragmentActivity activity) {
        this.data = data;
        this.type = type;
        this.activity = activity;
    }

    @Override
    public D getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public FragmentActivity getActivity() {
        return activity;
    }
}
