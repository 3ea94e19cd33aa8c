package com.fendabex.android.invest.event;

/**
 * Selects a main tab's page: index 18 is the market tab, 36 the manager tab, which also gets the
 * selected category.
 */
public class SelectionState {
    private final int index;
    private int selected;

    public SelectionState(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
