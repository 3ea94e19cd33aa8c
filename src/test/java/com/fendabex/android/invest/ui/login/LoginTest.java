package com.fendabex.android.invest.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.ui.mine.activity.CertificationNameActivity;
import com.fendabex.android.invest.ui.mine.fragment.MineFragment;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Sessions;
import server.StubServer;

/**
 * Logging in and signing up from the mine tab, through AppRunActivity's pages, against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String PHONE = "13800000002";

    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        UserPrefs.setToken("");
        app.start(MainActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The mine tab sends a user with no session to the login host; the phone is entered there. */
    private void enterPhone(String phone) {
        app.tap("r_btn_me");
        assertTrue(app.current() instanceof AppRunActivity);
        app.type("phone_num_input", phone);
        app.tap("btn_next");
    }

    @Test
    public void smsCodeLoginFromMineTabReturnsToMainLoggedIn() {
        Sessions.signedUp(server, PHONE, null);
        enterPhone(PHONE);
        app.type("code_edit", Sessions.lastCode(server, PHONE));
        app.tap("btn_next");

        assertFalse(UserPrefs.getToken().isEmpty());
        // a customer not yet verified is asked for the real-name step first; leaving it lands on the main screen
        assertTrue(app.current() instanceof CertificationNameActivity);
        app.back();
        assertTrue(app.current() instanceof MainActivity);
        app.tap("r_btn_me");
        assertTrue(((FragmentActivity) app.current()).getSupportFragmentManager()
                .findFragmentById(R.id.content_view) instanceof MineFragment);
    }
}
