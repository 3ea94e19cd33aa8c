package com.fendabex.android.invest.net;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class CallbackRegistry {

    /**
     * Callbacks are grouped by code. The same callback added twice is stored twice.
     */
    private static SparseArray<List<io.reactivex.disposables.Disposable>> listeners = new SparseArray<>();

    public static void addListener(int code, io.reactivex.disposables.Disposable callback) {
        if (listeners != null) {
            List<io.reactivex.disposables.Disposable> callbacks = listeners.get(code);
            if (callbacks != null) {
                callbacks.add(callback);
            } else {
                callbacks = new ArrayList<>();
                callbacks.add(callback);
                listeners.put(code, callbacks);
            }
        }
    }
}
