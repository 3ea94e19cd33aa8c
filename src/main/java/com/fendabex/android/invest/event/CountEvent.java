package com.fendabex.android.invest.event;

/**
 * Posted by the manager lists while they load: 18/36 the project list starts/ends, 54/72 the
 * order list starts/ends.
 */
public class CountEvent {
    private final int count;

    public CountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
