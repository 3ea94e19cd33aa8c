package com.fendabex.android.invest.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import cn.jpush.android.api.JPushInterface;

/**
 * The host's part, as a device would play it under Robolectric: starts the activities that the
 * app starts, finishes the ones it finishes (handing results back), runs the main looper until
 * the app is idle, and finds, taps and types into the views on screen.
 */
public class AppDriver {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private boolean answering;
    private ShadowActivity.PermissionsRequest answered;
    private int notices;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int starts;
    private final List<String> outside = new ArrayList<>();

    /**
     * From now on plays the user and the device's other apps, as the console does: allows the
     * permissions that the app asks for, and installs where it sends the user to that setting,
     * hands back a picture where it asks for one, and runs the services that it starts.
     */
    public void answerAsUser() {
        answering = true;
    }

    /** The screens of the device or of other apps that the app started since the last look: action, data and type. */
    public List<String> takeOutside() {
        List<String> started = new ArrayList<>(outside);
        outside.clear();
        return started;
    }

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

    /**
     * The device runs on for 50 ms while the user looks: the clock moves on, the main looper's work
     * that is then due runs, and what the app starts.
     */
    public void runOn() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        follow();
    }

    private boolean follow() {
        boolean changed = false;
        for (List<Intent> started = startedActivities(); !started.isEmpty(); started = startedActivities()) {
            for (Intent next : started) {
                if (next.getComponent() != null) {
                    startFrom(next);
                } else {
                    outside.add(next.getAction() + (next.getData() == null ? "" : " " + next.getData())
                            + (next.getType() == null ? "" : " " + next.getType()));
                }
                changed = true;
                if (answering && (Intent.ACTION_PICK.equals(next.getAction())
                        || MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction()))) {
                    answerPicture(next);
                } else if (answering && Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(next.getAction())) {
                    // the user allows this app to install packages and goes back
                    shadowOf(current().getPackageManager()).setCanRequestPackageInstalls(true);
                    shadowOf(current()).receiveResult(next, Activity.RESULT_OK, null);
                }
            }
        }
        for (Intent next = answering ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() : null;
                next != null; next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            startService(next);
            changed = true;
        }
        if (answering && current() != null && shadowOf(current()).getLastRequestedPermission() != null
                && shadowOf(current()).getLastRequestedPermission() != answered) {
            answered = shadowOf(current()).getLastRequestedPermission();
            allow(answered);
            changed = true;
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            finishTop();
            changed = true;
        }
        return changed;
    }

    /** The activities started since the last look, oldest first (Robolectric hands them newest first). */
    private static List<Intent> startedActivities() {
        List<Intent> started = new ArrayList<>();
        for (Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); next != null;
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            started.add(0, next);
        }
        return started;
    }

    /** As Android does: a service is created when it is first started, and each start is handed to it. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            ServiceController<? extends Service> service = services.get(intent.getComponent().getClassName());
            if (service == null) {
                service = Robolectric.buildService(
                        (Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent).create();
                services.put(intent.getComponent().getClassName(), service);
            }
            service.withIntent(intent).startCommand(0, ++starts);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user taps Allow: the permissions are granted and the answer goes to the activity that asked. */
    private void allow(ShadowActivity.PermissionsRequest request) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The camera writes a small picture to the address it was given; the gallery hands back its file. */
    private void answerPicture(Intent request) {
        try {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", jpeg);
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Intent result = new Intent();
            if (output == null) {
                File file = File.createTempFile("picture", ".jpg");
                java.nio.file.Files.write(file.toPath(), jpeg.toByteArray());
                result.setData(Uri.fromFile(file));
            } else {
                try (OutputStream out = current().getContentResolver().openOutputStream(output)) {
                    out.write(jpeg.toByteArray());
                }
            }
            shadowOf(current()).receiveResult(request, Activity.RESULT_OK, result);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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

    /** The roots on screen: the activity's showing dialog and popup (a menu) over its content, or the content. */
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
        if (dialog != null && dialog.isShowing() && of(activity, dialog.getContext())
                && !roots.contains(dialog.getWindow().getDecorView())) {
            roots.add(dialog.getWindow().getDecorView());
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && of(activity, popup.getContentView().getContext())) {
            roots.add(popup.getContentView().getRootView());
        }
        return roots;
    }

    /** Whether the context is the activity's (a window of it): another activity's dialog lies under this one. */
    private static boolean of(Activity activity, Context context) {
        while (context != activity && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity;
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
        return find(idNameOrText, -1);
    }

    /** The Nth (from 0, in screen order) visible view with this id name or text; -1: the topmost. */
    public View find(String idNameOrText, int n) {
        List<View> found = new ArrayList<>();
        for (View view : views()) {
            if (idNameOrText.equals(idName(view))
                    || (view instanceof TextView && idNameOrText.equals(((TextView) view).getText().toString()))) {
                found.add(view);
            }
        }
        if (found.size() <= n || found.isEmpty()) {
            throw new IllegalArgumentException("no view on screen: " + idNameOrText + (n < 0 ? "" : " " + n));
        }
        return found.get(n < 0 ? found.size() - 1 : n);
    }

    public void tap(String idNameOrText) {
        tap(idNameOrText, -1);
    }

    /**
     * A tap on the view, or on the nearest one above it that takes clicks or is a row of a list (the
     * list's item click); a disabled one does nothing, as on a device.
     */
    public void tap(String idNameOrText, int n) {
        View view = find(idNameOrText, n);
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.isEnabled() && !view.isClickable() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else if (view.isEnabled()) {
            view.performClick();
        }
        idle();
    }

    /** A long press on the view (or the nearest one above it that takes long presses). */
    public void press(String idNameOrText) {
        View view = find(idNameOrText);
        while (!view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        idle();
    }

    /**
     * A finger put down and lifted at the start (top left) of the view, for a view that acts on
     * touch, not on click; Robolectric measures text narrower than a device, so the start, not the
     * middle, is the part of a text that is text.
     */
    public void touch(String idNameOrText) {
        View view = find(idNameOrText);
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 1, 1, 0));
        }
        idle();
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        idle();
    }

    /** The keyboard's action key (done, search, ...) on the field, which has the focus as the user types. */
    public void enter(String idName) {
        TextView field = (TextView) find(idName);
        field.requestFocus();
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        idle();
    }

    /** A finger drawn through points of the view: a 3 x 3 grid, numbered 0 to 8 row by row. */
    public void draw(String idName, int... points) {
        View view = find(idName);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = view.getWidth() * (points[i] % 3 * 2 + 1) / 6f;
            float y = view.getHeight() * (points[i] / 3 * 2 + 1) / 6f;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0));
            if (i == points.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    /**
     * Chooses the item at a position of the list with this id name, or of the first list on screen;
     * a number picker is turned to that value, as a finger would, which tells its listener.
     */
    public void choose(String listIdName, int position) {
        View view = list(listIdName, true);
        if (view instanceof NumberPicker) {
            try {
                Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
                turn.setAccessible(true);
                turn.invoke(view, position, true);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        } else if (view instanceof RecyclerView) {
            scrollTo(view, position);
            ((RecyclerView) view).findViewHolderForAdapterPosition(position).itemView.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view;
            scrollTo(list, position);
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()),
                    position, list.getItemIdAtPosition(position));
        }
        idle();
    }

    /**
     * Scrolls the list with that id name, or the first list on screen, until item N shows; the
     * clock moves on for the time that a finger takes.
     */
    public void scroll(String listIdName, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        scrollTo(list(listIdName, false), position);
        idle();
    }

    /** The list (or, where asked, number picker) on screen with this id name, or the first one. */
    private View list(String listIdName, boolean pickers) {
        for (View view : views()) {
            if ((view instanceof RecyclerView || view instanceof AdapterView || pickers && view instanceof NumberPicker)
                    && (listIdName == null || listIdName.equals(idName(view)))) {
                return view;
            }
        }
        throw new IllegalArgumentException("no list on screen: " + listIdName);
    }

    /** Scrolls the list to the position and lays it out, so that the row exists. */
    private static void scrollTo(View list, int position) {
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).scrollToPosition(position);
        } else {
            ((AdapterView<?>) list).setSelection(position);
        }
        layOut(list);
    }

    /** Lays the list out again at its size, as the next frame would, so that the scrolled-to row exists. */
    private static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Destroys the activities still on screen and the services that run, as closing the app would, so that none outlives its test. */
    public void close() {
        closeScreens();
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    private void closeScreens() {
        while (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
        }
    }

    /** Back goes to the window on top: a dialog or popup takes the back key, as on a device, or the activity. */
    public void back() {
        List<View> roots = roots();
        View top = roots.get(roots.size() - 1);
        if (top == current().getWindow().getDecorView()) {
            current().onBackPressed();
        } else {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        idle();
    }

    /**
     * The app is closed and opened again from its launcher; its stored data stays, and its services
     * run on, as those of the new process that this one JVM can't start would.
     */
    public void restart(Class<? extends Activity> launcher) {
        closeScreens();
        start(launcher);
    }

    /** The app goes to the background, the clock moves on, and the app comes back. */
    public void away(long seconds) {
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(manager).setProcesses(java.util.Collections.singletonList(process));
        stack.peek().pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        stack.peek().restart().start().resume();
        idle();
    }

    /** The push service delivers a notice with the app's name as its title and an optional router link. */
    public void push(String text, String link) {
        Context context = RuntimeEnvironment.getApplication();
        JsonObject extra = new JsonObject();
        extra.addProperty("routerUrl", link);
        JPushInterface.deliverNotification(context, ++notices,
                context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(), text,
                link == null ? null : extra.toString());
        idle();
    }

    /** The web view on screen (the topmost), or null. */
    public WebView webView() {
        WebView web = null;
        for (View view : views()) {
            if (view instanceof WebView) {
                web = (WebView) view;
            }
        }
        return web;
    }

    /** The HTML that the web view was given last, or null when it was last given an address. */
    private static ShadowWebView.LoadDataWithBaseURL data(WebView web) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        String url = shadowOf(web).getLastLoadedUrl();
        return data != null && (url == null || !url.equals(web.getUrl())) ? data : null;
    }

    /** The page that the web view holds: its address, or the title of its HTML. */
    public static String page(WebView web) {
        ShadowWebView.LoadDataWithBaseURL data = data(web);
        if (data == null) {
            return shadowOf(web).getLastLoadedUrl();
        }
        Matcher title = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(data.data == null ? "" : data.data);
        return title.find() ? title.group(1) : data.baseUrl;
    }

    /**
     * Submits the form of the page that the web view on screen holds, with its own fields and the
     * given ones, as its submit button would; each address that the answer leads to goes to the
     * web view's client as a browser hands it on. Returns the text of the page it ends on, or null
     * when the app took the address over.
     */
    public String form(Map<String, String> given) throws IOException {
        WebView web = webView();
        if (web == null) {
            throw new IllegalArgumentException("no web page on screen");
        }
        ShadowWebView.LoadDataWithBaseURL data = data(web);
        String address = data == null ? shadowOf(web).getLastLoadedUrl() : data.baseUrl;
        String html = data == null ? fetch(address, null)[1] : data.data;
        Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]*)\"[^>]*>(.*?)</form>", Pattern.DOTALL).matcher(html);
        if (!form.find()) {
            throw new IllegalArgumentException("no form on the page " + page(web));
        }
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher field = Pattern.compile("<input[^>]*name=\"([^\"]*)\"[^>]*?(?:value=\"([^\"]*)\")?[^>]*>"
                + "|<select[^>]*name=\"([^\"]*)\"[^>]*>\\s*<option[^>]*value=\"([^\"]*)\"").matcher(form.group(2));
        while (field.find()) {
            if (field.group(1) != null) {
                fields.put(field.group(1), field.group(2) == null ? "" : field.group(2));
            } else {
                fields.put(field.group(3), field.group(4));
            }
        }
        fields.putAll(given);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        address = address == null ? form.group(1) : new URL(new URL(address), form.group(1)).toString();
        String[] answer = fetch(address, body.toString());
        WebViewClient client = shadowOf(web).getWebViewClient() == null ? new WebViewClient() : shadowOf(web).getWebViewClient();
        while (answer[0] != null) {
            address = new URL(new URL(address), answer[0]).toString();
            if (client.shouldOverrideUrlLoading(web, address)) {
                idle();
                return null;
            }
            answer = fetch(address, null);
        }
        web.loadUrl(address);
        client.onPageStarted(web, address, null);
        client.onPageFinished(web, address);
        idle();
        return answer[1].replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    /** One request without following redirects: the redirect's address (or null) and the page. */
    private static String[] fetch(String address, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    page.write(buffer, 0, n);
                }
            }
            return new String[]{status / 100 == 3 ? connection.getHeaderField("Location") : null,
                    page.toString("UTF-8")};
        }
    }
}
