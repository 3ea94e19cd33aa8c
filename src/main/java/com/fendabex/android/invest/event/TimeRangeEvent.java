package com.fendabex.android.invest.event;

/**
 * Download progress: start is the total length (-1 when unknown), end the bytes read so far.
 */
public class TimeRangeEvent {
    private final long start;
    private final long end;

    public TimeRangeEvent(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
