/*
 * Contract for a row cell: build the holder for its view type, expose its data, and fill a holder
 * with that data at a position.
 */
package com.fendabex.android.invest.ui.common.widget.multi;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface ViewCell<D> {

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType);

    D getData();

    void bindViewHolder(RecyclerView.ViewHolder holder, int position, D data);

}
