package com.fendabex.android.invest.event;

/**
 * Result of a WeChat share or sign-in: 18 success, 36 denied or failed, 54 cancelled.
 */
public class StatusEvent {
    private final int status;

    public StatusEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
