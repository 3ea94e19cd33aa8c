package com.fendabex.android.invest.event;

/**
 * Session and navigation changes: 36 logged in, 72 logged out, 114 and 150 back to the home tab.
 */
public class IndexEvent {
    private final int index;

    public IndexEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
