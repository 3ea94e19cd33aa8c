package com.fendabex.android.invest.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.login.AppRunActivity;
import com.fendabex.android.invest.ui.main.activity.LaunchActivity;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.ui.manager.ManagerFragment;
import com.fendabex.android.invest.ui.mi.mi.MiFragment;
import com.fendabex.android.invest.ui.mine.fragment.MineFragment;
import com.fendabex.android.invest.ui.transfer.MarketFragment;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Sessions;
import server.StubServer;

/**
 * The app started as Android starts it, from the launcher activity, against the server stand-in
 * on the port that the invest.server setting names.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent waitForStartedActivity() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static Fragment tap(MainActivity main, int tabId) {
        ((RadioButton) main.findViewById(tabId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    @Test
    public void splashReachesMainActivityAndEachTabShowsItsScreen() throws Exception {
        UserPrefs.setToken("");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent started = waitForStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertTrue(tap(main, R.id.r_btn_mi) instanceof MiFragment);
        // without a session the other tabs lead to the login screen
        tap(main, R.id.r_btn_me);
        assertEquals(AppRunActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());

        UserPrefs.setToken(Sessions.signedIn(server, "13800000001"));
        assertTrue(tap(main, R.id.r_btn_market) instanceof MarketFragment);
        assertTrue(tap(main, R.id.r_btn_manager) instanceof ManagerFragment);
        assertTrue(tap(main, R.id.r_btn_me) instanceof MineFragment);
        assertTrue(tap(main, R.id.r_btn_mi) instanceof MiFragment);
    }
}
