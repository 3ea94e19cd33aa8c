/*
 * Runs a once-per-second countdown on this Handler's looper thread. start() resets the counter and
 * posts a start message that reports the full count at once, and each later tick message lowers
 * the count by one, reports it, and schedules the next tick until zero is reached.
 */
package com.fendabex.android.invest.ui.common.countdown;

import android.os.Handler;
import android.os.Message;

public class CountDownHelper extends Handler {
    private final int startWhat = 0x101;
    private final int tickWhat = 0x202;
    private final int totalSeconds;
    private int remainingSeconds;
    private TickListener listener;

    public CountDownHelper(int totalSeconds, TickListener listener) {
        this.totalSeconds = totalSeconds;
        this.listener = listener;
    }

    public void start() {
        remainingSeconds = totalSeconds;
        sendEmptyMessage(startWhat);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case startWhat:
                sendEmptyMessageDelayed(tickWhat, 1000);
                if (listener != null) {
                    listener.onTick(remainingSeconds);
                }
                break;
            case tickWhat:
                remainingSeconds--;
                // Zero is still reported below but schedules no further tick, so a count of 3
                // reports 3, 2, 1, 0 and stops. A total of 0 reports 0 and then -1.
                if (remainingSeconds > 0) {
                    sendEmptyMessageDelayed(tickWhat, 1000);
                }
                if (listener != null) {
                    listener.onTick(remainingSeconds);
                }
                break;
        }
    }

    public interface TickListener {
        void onTick(int remainingSeconds);
    }
}
