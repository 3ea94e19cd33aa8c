package com.fendabex.android.invest.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The host's part, as a device would play it under Robolectric: starts the activities that the
 * app starts, finishes the ones it finishes (handing results back), runs the main looper until
 * the app is idle, and finds, taps and types into the views on screen.
 */
public class AppDriver {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** Starts the activity and lets the app run until it has moved on from it (a splash) or is idle. */
    public <T extends Activity> T start(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        stack.push(controller);
        for (int i = 0; i < 10 && current() == controller.get(); i++) {
            idle();
        }
        return controller.get();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /**
     * Runs the main looper and follows started and finished activities until neither the looper
     * nor the activities have had work for 0.6 seconds, or 30 seconds.
     */
    public void idle() {
        int quiet = 0;
        for (int i = 0; i < 600 && quiet < 12; i++) {
            boolean work = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            if (follow() || work) {
                quiet = 0;
            } else {
                quiet++;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private boolean follow() {
        boolean changed = false;
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null) {
            if (next.getComponent() != null) {
                startFrom(next);
                changed = true;
            }
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            finishTop();
            changed = true;
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private void startFrom(Intent intent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (!stack.isEmpty() && stack.peek().get().getClass() != type) {
                    stack.pop().pause().stop().destroy();
                }
                if (!stack.isEmpty()) {
                    stack.peek().newIntent(intent).resume();
                    return;
                }
            }
            if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finishTop() {
        ActivityController<? extends Activity> top = stack.pop();
        Activity finished = top.get();
        top.pause().stop().destroy();
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> previous = stack.peek();
            Intent request = shadowOf(previous.get()).getNextStartedActivityForResult() == null
                    ? null : finished.getIntent();
            if (request != null || shadowOf(finished).getResultCode() != Activity.RESULT_CANCELED) {
                shadowOf(previous.get()).receiveResult(finished.getIntent(),
                        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            previous.restart().start().resume();
        }
    }

    /** The roots on screen: the showing dialog over the activity's content, or the content. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        Activity activity = current();
        if (activity == null) {
            return roots;
        }
        roots.add(activity.getWindow().getDecorView());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                        && ((DialogFragment) fragment).getDialog().isShowing()) {
                    roots.add(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && !roots.contains(dialog.getWindow().getDecorView())) {
            roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    /** Visible views on screen, topmost root last. */
    public List<View> views() {
        List<View> views = new ArrayList<>();
        for (View root : roots()) {
            collect(root, views);
        }
        return views;
    }

    private static void collect(View view, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), views);
            }
        }
    }

    public static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The visible view with this id name, or with exactly this text; the topmost one wins. */
    public View find(String idNameOrText) {
        View found = null;
        for (View view : views()) {
            if (idNameOrText.equals(idName(view))
                    || (view instanceof TextView && idNameOrText.equals(((TextView) view).getText().toString()))) {
                found = view;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no view on screen: " + idNameOrText);
        }
        return found;
    }

    public void tap(String idNameOrText) {
        View view = find(idNameOrText);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        idle();
    }

    /** Chooses the item at a position of the list with this id name, or of the first list on screen. */
    public void choose(String listIdName, int position) {
        for (View view : views()) {
            if (listIdName != null && !listIdName.equals(idName(view))) {
                continue;
            }
            if (view instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) view;
                list.scrollToPosition(position);
                shadowOf(Looper.getMainLooper()).idle();
                list.findViewHolderForAdapterPosition(position).itemView.performClick();
                idle();
                return;
            }
            if (view instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view;
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()),
                        position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
        }
        throw new IllegalArgumentException("no list on screen: " + listIdName);
    }

    /** Destroys the activities still on screen, as closing the app would, so that none outlives its test. */
    public void close() {
        while (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
        }
    }

    public void back() {
        current().onBackPressed();
        idle();
    }
}
