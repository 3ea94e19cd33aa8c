/*
 * Launches the app from LaunchActivity under Robolectric with an AppDriver and checks that each
 * bottom tab of MainActivity shows its own fragment. The StubServer is started for each test on
 * the port read from the invest.test.port system property, and the stored token is emptied before
 * the test runs. tearDown closes the driver before stopping the server. The tab helper taps a tab
 * by its view id name and then reads back whichever fragment is attached to the content_view
 * container.
 */
package com.fendabex.android.invest.ui.main;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.host.AppDriver;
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
import org.robolectric.RobolectricTestRunner;

import server.Sessions;
import server.StubServer;

/**
 * The app started as Android starts it, from the launcher activity, against the server stand-in
 * on the port that the invest.server setting names.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        UserPrefs.setToken("");
    }

    @After
    public void tearDown() {
        app.close();
        server.stop();
    }

    private Fragment tab(String tabIdName) {
        app.tap(tabIdName);
        // findFragmentById returns the fragment now attached to content_view, so the result shows
        // what the tap just switched to; the cast holds because the current screen is MainActivity
        // here.
        return ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    @Test
    public void splashReachesMainActivityAndEachTabShowsItsScreen() {
        app.start(LaunchActivity.class);
        assertTrue(app.current() instanceof MainActivity);
        assertTrue(tab("r_btn_mi") instanceof MiFragment);

        // without a session the other tabs lead to the login screen
        app.tap("r_btn_me");
        // The session check sends the tap to AppRunActivity instead of switching the tab, and back
        // returns to MainActivity.
        assertTrue(app.current() instanceof AppRunActivity);
        app.back();

        // A session is created and stored only now, so the later taps on the same tabs are made
        // signed in.
        UserPrefs.setToken(Sessions.signedIn(server, "13800000001"));
        assertTrue(tab("r_btn_market") instanceof MarketFragment);
        assertTrue(tab("r_btn_manager") instanceof ManagerFragment);
        assertTrue(tab("r_btn_me") instanceof MineFragment);
        // Ending on r_btn_mi checks that switching back replaces MineFragment in the container.
        assertTrue(tab("r_btn_mi") instanceof MiFragment);
    }
}
