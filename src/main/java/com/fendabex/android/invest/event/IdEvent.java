package com.fendabex.android.invest.event;

/**
 * Asks the main screen to work its popup: 18 load the first popup, 36 open its url, 54 go to the
 * next step.
 */
public class IdEvent {
    private final int value;

    public IdEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
