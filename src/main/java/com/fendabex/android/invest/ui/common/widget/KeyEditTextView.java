package com.fendabex.android.invest.ui.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.fendabex.android.invest.ui.common.util.KeyboardVisibilityListener;

/**
 * EditText that reports the soft keyboard being closed with the back key. The keyboard consumes
 * that key before the window sees it, so the press is caught in onKeyPreIme.
 */
public class KeyEditTextView extends AppCompatEditText {

    private KeyboardVisibilityListener.KeyboardListener keyboardListener;

    public KeyEditTextView(Context context) {
        super(context);
    }

    public KeyEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyboardListener(KeyboardVisibilityListener.KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Reported once per press, on release; the key still goes on to close the keyboard.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && keyboardListener != null) {
            keyboardListener.onKeyboardHidden();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
