/*
 * Adapter for a list of mixed row cells, each of which creates and binds its own ViewHolder. cells
 * holds one entry per row in display order, and typeCells keeps cells per view type so
 * onCreateViewHolder can find one that builds that type. Neither addCell nor clearCells notifies
 * the RecyclerView, so callers must do that after changing the list.
 */
package com.fendabex.android.invest.ui.common.widget.multi;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RVCellAdapter extends RecyclerView.Adapter {

    private List<BaseCell> cells = new ArrayList<>();

    private List<BaseCell> typeCells = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        return cells == null ? super.getItemViewType(position) : cells.get(position).getType();
    }

    /**
     * Linear search over typeCells for the first cell of this type; a type with no registered cell
     * throws, so every row type must come in through addCell.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for(BaseCell cell : typeCells) {
            if(viewType == cell.getType()) {
                return cell.createViewHolder(parent, viewType);
            }
        }
        throw new RuntimeException("type not found ! " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseCell cell = cells.get(position);
        // Rows without data are left unbound, so a recycled holder keeps whatever it last showed.
        if (cell == null || cell.getData() == null) return;
        cell.bindViewHolder(holder, position, cell.getData());
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    public RVCellAdapter addCell(BaseCell cell) {
        if (cell != null) {
            cells.add(cell);
            if(typeCells.isEmpty()) {
                typeCells.add(cell);
            } else {
                // 不存在相同的type，才添加
                for(BaseCell tmpCell : typeCells) {
                    // A type that is already represented returns here; the row itself was already
                    // added to cells above.
                    if(tmpCell.getType() == cell.getType()) return this;
                }
            }
            typeCells.add(cell);
        }
        return this;
    }

    /**
     * Returns this so calls can be chained, like addCell.
     */
    public RVCellAdapter clearCells() {
        typeCells.clear();
        cells.clear();
        return this;
    }
}
