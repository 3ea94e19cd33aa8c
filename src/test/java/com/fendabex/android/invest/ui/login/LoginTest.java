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
import org.robolectric.shadows.ShadowToast;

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

    /** A customer with the password abc12345 enters the phone, then this password. */
    private void logInWithPassword(String password) {
        Sessions.signedUp(server, PHONE, "abc12345");
        enterPhone(PHONE);
        app.type("password_value", password);
        app.tap("btn_login");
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
        // the server's popup, asked for while the main screen was stopped, shows now that it is back
        app.find("投资前请先完成实名认证。");
        app.tap("r_btn_me");
        assertTrue(((FragmentActivity) app.current()).getSupportFragmentManager()
                .findFragmentById(R.id.content_view) instanceof MineFragment);
    }

    @Test
    public void passwordLoginAsksForTheSmsCodeThenLogsIn() {
        logInWithPassword("abc12345");
        // a wrong code closes the dialog; the password again brings a new one
        app.type("verify_code", "000000".equals(Sessions.lastCode(server, PHONE)) ? "111111" : "000000");
        app.tap("enter");
        app.tap("btn_login");
        app.type("verify_code", Sessions.lastCode(server, PHONE));
        app.tap("enter");

        assertFalse(UserPrefs.getToken().isEmpty());
        assertTrue(app.current() instanceof CertificationNameActivity);
        // the code went once, so no refusal follows the login
        assertEquals("请先实名认证", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newPhoneRegistersAndTheSuccessScreenLeadsHome() {
        enterPhone(PHONE);
        app.type("code_edit", Sessions.lastCode(server, PHONE));
        app.type("check_password", "abc12345");
        app.tap("btn_next");

        assertTrue(app.current() instanceof RegisterSucActivity);
        assertFalse(UserPrefs.getToken().isEmpty());
        app.tap("goto_home");
        assertTrue(app.current() instanceof MainActivity);
    }

    @Test
    public void wrongPasswordIsRefusedWithoutAskingForACode() {
        logInWithPassword("abc99999");

        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(app.find("btn_login").isShown());
        assertTrue(UserPrefs.getToken().isEmpty());
    }

    @Test
    public void wrongSmsCodeLeavesTheUserOnTheCodePage() {
        Sessions.signedUp(server, PHONE, null);
        enterPhone(PHONE);
        app.type("code_edit", "000000".equals(Sessions.lastCode(server, PHONE)) ? "111111" : "000000");
        app.tap("btn_next");

        assertTrue(app.current() instanceof AppRunActivity);
        assertTrue(app.find("code_edit").isShown());
        assertTrue(UserPrefs.getToken().isEmpty());
    }

    @Test
    public void invalidPhoneIsRefusedOnTheFirstPage() {
        enterPhone("23800000000");

        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(app.find("phone_num_input").isShown());
    }

    @Test
    public void weChatLoginWithoutTheWeChatAppAsksToInstallIt() {
        app.tap("r_btn_me");
        app.tap("btn_wx_login");

        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof AppRunActivity);
    }
}
