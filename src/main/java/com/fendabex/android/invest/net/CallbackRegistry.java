/*
 * Keeps RxJava Disposables in a static SparseArray keyed by an int code, with one list per code.
 * Each addListener call first drops the already-disposed entries from that code's list and then
 * appends; a Disposable added twice is stored twice.
 */
package com.fendabex.android.invest.net;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CallbackRegistry {

    private static SparseArray<List<io.reactivex.disposables.Disposable>> listeners = new SparseArray<>();

    public static void addListener(int code, io.reactivex.disposables.Disposable callback) {
        if (listeners != null) {
            List<io.reactivex.disposables.Disposable> callbacks = listeners.get(code);
            if (callbacks != null) {
                for (Iterator<io.reactivex.disposables.Disposable> it = callbacks.iterator(); it.hasNext(); ) {
                    if (it.next().isDisposed()) {
                        it.remove();
                    }
                }
                callbacks.add(callback);
            } else {
                callbacks = new ArrayList<>();
                callbacks.add(callback);
                listeners.put(code, callbacks);
            }
        }
    }
}
