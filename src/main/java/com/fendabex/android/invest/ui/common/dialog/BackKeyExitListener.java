/*
 * Dialog key listener that finishes the given activity when the back key arrives with a repeat
 * count of zero. It returns false, so the dialog still handles the key.
 */
package com.fendabex.android.invest.ui.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * @description 退出 Activity
 */
public class BackKeyExitListener implements DialogInterface.OnKeyListener {
    private Activity activity;

    public BackKeyExitListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The zero repeat count skips the auto-repeat events of a held back key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && activity != null) {
            activity.finish();
        }
        return false;
    }
}
