package com.fendabex.android.invest.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Finds the activity behind a view, and keeps an activity's content above the soft keyboard.
 */
public class ActivityUtils {

    /**
     * Unwraps the view's context until an activity is found; null when the view is not in one.
     * The result is cast to the type the caller asks for.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (T) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * For full-screen or translucent windows, where adjustResize does not shrink the content when
     * the keyboard opens: the content view's height follows the visible part of the window.
     */
    public static void attach(Activity activity) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        final View child = contentView.getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int previousVisibleHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                child.getWindowVisibleDisplayFrame(visible);
                int visibleHeight = visible.bottom - visible.top;
                if (visibleHeight == previousVisibleHeight) {
                    return;
                }
                previousVisibleHeight = visibleHeight;
                int fullHeight = child.getRootView().getHeight();
                // A difference of more than a quarter of the screen is taken as the keyboard.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
                params.height = fullHeight - visibleHeight > fullHeight / 4 ? visibleHeight : fullHeight;
                child.requestLayout();
            }
        });
    }
}
