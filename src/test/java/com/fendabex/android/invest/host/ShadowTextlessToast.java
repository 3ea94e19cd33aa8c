package com.fendabex.android.invest.host;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: a device makes a toast with no text (one that is given its own view after),
 * Robolectric's toast does not; such a toast is made here with empty text. The text of each
 * toast shown (or of the text views of its own view) is kept, as a user would read it.
 */
@Implements(Toast.class)
public class ShadowTextlessToast extends ShadowToast {

    private static final List<String> shown = new ArrayList<>();

    @RealObject
    private Toast toast;

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }

    @Implementation
    @Override
    protected void show() {
        super.show();
        StringBuilder text = new StringBuilder(getTextOfLatestToast());
        if (text.length() == 0 && toast.getView() != null) {
            texts(toast.getView(), text);
        }
        shown.add(text.toString().trim());
    }

    private static void texts(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The texts of the toasts shown since the last call. */
    public static List<String> takeShown() {
        List<String> texts = new ArrayList<>(shown);
        shown.clear();
        return texts;
    }

    @Resetter
    public static void reset() {
        shown.clear();
        ShadowToast.reset();
    }
}
