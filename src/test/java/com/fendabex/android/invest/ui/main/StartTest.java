/*
 * Covers the start of the app: the LaunchActivity splash with its advertisement countdown, setting
 * the gesture password in settings and checking it at the next launch, forgetting the gesture, and
 * the crash screen. setUp and tearDown both reset the token and the gesture prefs, so a lock left
 * by one test does not gate the launch in the next. The splash test drives the main looper by hand
 * through an ActivityController; the other tests go through AppDriver. draw and touch turn dot
 * numbers into touch events on the pad's three-by-three grid.
 */
package com.fendabex.android.invest.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.ui.common.activity.CrashHandleActivity;
import com.fendabex.android.invest.ui.common.activity.GesturePasswordActivity;
import com.fendabex.android.invest.ui.main.activity.LaunchActivity;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.ui.mine.activity.SettingActivity;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Sessions;
import server.StubServer;

/**
 * The start of the app: the splash with the server's advertisement, the gesture lock gate and the
 * crash screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        UserPrefs.setToken("");
        UserPrefs.setGesturePassword("");
        UserPrefs.setGestureEnable(false);
    }

    @After
    public void tearDown() {
        app.close();
        UserPrefs.setGesturePassword("");
        UserPrefs.setGestureEnable(false);
        server.stop();
    }

    @Test
    public void splashShowsTheAdvertisementAndSkipOpensTheMainScreen() throws InterruptedException {
        // driven by hand: the ad's countdown keeps the driver's idle() busy until the ad has run out
        ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class).setup();
        TextView skip = splash.get().findViewById(R.id.btn_skip);
        // The ten-second real-time limit ends the loop if the countdown never shows, so the
        // asserts below fail instead of the test hanging.
        long end = System.currentTimeMillis() + 10000;
        // The loop waits for 跳过 followed by one digit; each round idles the main looper and then
        // lets 50 ms of real time pass.
        while (!skip.getText().toString().matches("跳过\\d") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, skip.getVisibility());
        // The countdown is expected to start at 3.
        assertEquals("跳过3", skip.getText().toString());

        skip.performClick();
        // getNextStartedActivity removes the intent it returns, so the check below sees only
        // activities started after the skip.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // the ad's countdown runs out without opening the main screen a second time
        end = System.currentTimeMillis() + 4000;
        // This waits four more seconds of real time, idling the looper, which is past a count that
        // started at 3.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Null means nothing new was started after the skip's intent was taken above.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Draws a pattern through the dots (0–8, row by row) on the gesture pad. */
    private void draw(int... dots) {
        // The pad is the first child of gesture_container, and the touch events go straight to it.
        View pad = ((ViewGroup) app.find("gesture_container")).getChildAt(0);
        // One timestamp serves as both down time and event time for every event of the stroke.
        long t = SystemClock.uptimeMillis();
        // DOWN lands on the first dot, then MOVE visits every dot in order, the first one
        // included, and UP is sent on the last. For example, 0, 1, 2, 5 runs across the top row
        // and then down to the middle of the right column.
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, pad, dots[0]));
        for (int dot : dots) {
            pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, pad, dot));
        }
        pad.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, pad, dots[dots.length - 1]));
        // idle lets the hint text or the screen change land before the caller asserts.
        app.idle();
    }

    /**
     * Returns the centre of a dot: column dot % 3 and row dot / 3 each map to (2k + 1) / 6 of the
     * pad's size. For example, dot 5 is column 2 and row 1, so x = 5/6 of the width and y = 3/6 of
     * the height.
     */
    private static MotionEvent touch(long time, int action, View pad, int dot) {
        return MotionEvent.obtain(time, time, action,
                pad.getWidth() * (dot % 3 * 2 + 1) / 6f, pad.getHeight() * (dot / 3 * 2 + 1) / 6f, 0);
    }

    private String hint() {
        return ((TextView) app.find("gesture_hint")).getText().toString();
    }

    @Test
    public void gestureSetInSettingsLocksTheNextLaunchUntilDrawn() {
        UserPrefs.setToken(Sessions.signedIn(server, "13800000011"));
        app.start(SettingActivity.class);
        app.tap("gesture_set_layout");
        assertTrue(app.current() instanceof GesturePasswordActivity);
        // Three dots is refused by the pad's four-dot minimum, and the screen stays open.
        draw(0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", hint());
        draw(0, 1, 2, 5);
        assertEquals("请再次绘制手势密码", hint());
        // The second, identical drawing confirms the gesture, returns to settings and turns on the
        // gesture flag.
        draw(0, 1, 2, 5);
        assertTrue(app.current() instanceof SettingActivity);
        assertTrue(UserPrefs.isGestureEnable());

        app.start(LaunchActivity.class);
        // With the gesture flag on, starting at LaunchActivity stops at the gesture gate before
        // the main screen.
        assertTrue(app.current() instanceof GesturePasswordActivity);
        // This pattern differs from the saved one only in its last dot, 4 instead of 5.
        draw(0, 1, 2, 4);
        assertEquals("手势密码错误，请重新绘制", hint());
        assertTrue(app.current() instanceof GesturePasswordActivity);
        draw(0, 1, 2, 5);
        assertTrue(app.current() instanceof MainActivity);
    }

    @Test
    public void gestureSetRefusesASecondDrawingThatDiffers() {
        UserPrefs.setToken(Sessions.signedIn(server, "13800000012"));
        app.start(SettingActivity.class);
        app.tap("gesture_set_layout");
        draw(0, 1, 2, 5);
        // The second drawing differs from the first, so nothing is saved and the flag stays off.
        draw(0, 3, 6, 7);
        assertEquals("与上次绘制不一致，请重新绘制", hint());
        assertTrue(app.current() instanceof GesturePasswordActivity);
        assertFalse(UserPrefs.isGestureEnable());
    }

    @Test
    public void aForgottenGestureSignsOutAndClearsTheLock() {
        UserPrefs.setToken(Sessions.signedIn(server, "13800000013"));
        UserPrefs.setGesturePassword("0125");
        // The lock is preset directly in the prefs, so the launch is gated without drawing in
        // settings first.
        UserPrefs.setGestureEnable(true);
        app.start(LaunchActivity.class);
        app.tap("gesture_forget");
        assertTrue(app.current() instanceof MainActivity);
        // Forgetting the gesture still reaches MainActivity, but the token is blanked and the lock
        // is turned off.
        assertTrue(StringUtils.isBlank(UserPrefs.getToken()));
        assertFalse(UserPrefs.isGestureEnable());
    }

    @Test
    public void anUncaughtExceptionShowsTheCrashScreen() {
        // The default handler is called directly on the test thread, so no real exception is
        // thrown. If no default handler were installed, getDefaultUncaughtExceptionHandler would
        // return null and this call would throw a NullPointerException.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        app.idle();
        assertTrue(app.current() instanceof CrashHandleActivity);
        app.find("我们出了一些小问题，请稍后再试");
        CrashHandleActivity crash = (CrashHandleActivity) app.current();
        // The crash screen's exit button is tapped by its text.
        app.tap("退出应用");
        assertTrue(crash.isFinishing());
    }
}
