/*
 * Detects the soft keyboard showing and hiding by watching global layout passes on a root view and
 * comparing its full height with the visible window frame. The constructor registers itself with
 * the view tree observer. Each layout pass recomputes the difference, and listeners are notified
 * only when the shown/hidden state changes.
 */
package com.fendabex.android.invest.ui.common.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Allows to listen for global layout changes indicating soft keyboard show/hide events.
 */
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View rootView;

    private int keyboardHeight;
    /**
     * Starts from the value given to the constructor. Each state change flips it, so repeated
     * layouts in the same state send no repeated notifications.
     */
    private boolean keyboardShown;

    private final List<KeyboardListener> listeners = new LinkedList<>();

    public KeyboardVisibilityListener(final View rootView, boolean valueKeyboardShown) {
        this.rootView = rootView;
        keyboardShown = valueKeyboardShown;

        // Registered immediately and never removed here, so it keeps receiving callbacks for the
        // life of the view tree.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public KeyboardVisibilityListener(final View rootView) {
        this(rootView, false);
    }

    @Override
    public void onGlobalLayout() {
        final Rect visibleArea = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleArea);

        // The height hidden from the visible frame. For example, a 1920px root with a visible
        // frame from 0 to 1000 gives 920.
        int heightDiff = rootView.getRootView().getHeight() - (visibleArea.bottom - visibleArea.top);

        // More than 100px hidden counts as shown, and less than 100 counts as hidden. Exactly 100
        // changes nothing. In the example above, 920 reports the keyboard as shown with a height
        // of 920.
        if (!keyboardShown && heightDiff > 100) {
            keyboardShown = true;
            notifyKeyboardShown(heightDiff);
        } else if (keyboardShown && heightDiff < 100) {
            keyboardShown = false;
            notifyKeyboardHidden();
        }
    }

    public void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    private void notifyKeyboardShown(int height) {
        // The last shown height is stored before the listeners are called.
        keyboardHeight = height;

        for (KeyboardListener listener : listeners) {
            // Null entries in the list are skipped rather than failing the loop.
            if (listener != null) {
                listener.onKeyboardShown(height);
            }
        }
    }

    private void notifyKeyboardHidden() {
        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }
}
