/*
 * Drives MainActivity through AppDriver against a StubServer started for each test, and checks its
 * app-wide behaviour. It covers broadcasts from inner screens that switch tabs or close the
 * screens above, a chain of server popups, the unread badge, the double back to exit, an expired
 * token that returns to the login screen, and notices delivered and opened through JPushInterface.
 * setUp leaves the token empty, so tests that need a session get one from Sessions.signedIn and
 * store it before starting MainActivity. shownTab reads the fragment in content_view after a tap.
 */
package com.fendabex.android.invest.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.ui.common.base.activity.BasicWebActivity;
import com.fendabex.android.invest.ui.login.AppRunActivity;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.ui.manager.ManagerFragment;
import com.fendabex.android.invest.ui.mi.mi.MiFragment;
import com.fendabex.android.invest.ui.mine.activity.SettingActivity;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import server.Sessions;
import server.StubServer;

/**
 * The main screen's app-wide jobs: tab and close broadcasts, the server's popup sequence, the
 * unread badge, double back to exit, an expired session and push notices.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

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

    private Fragment shownTab() {
        return ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    @Test
    public void broadcastsSwitchTabsAndCloseTheScreensAbove() {
        UserPrefs.setToken(Sessions.signedIn(server, "13800000021"));
        app.start(MainActivity.class);
        app.tap("r_btn_me");
        app.tap("btn_my_order");
        // btn_my_order does not open a new screen; it switches MainActivity to the manager tab, so
        // the fragment in content_view changes.
        assertTrue(shownTab() instanceof ManagerFragment);

        app.tap("r_btn_me");
        app.tap("avatar");
        // The settings screen is kept so its finishing state can be checked after it is no longer
        // the current activity.
        SettingActivity settings = (SettingActivity) app.current();
        app.tap("btn_log_out");
        // The logout dialog is confirmed by the button's visible text rather than by an id name.
        app.tap("确定");
        assertTrue(settings.isFinishing());
        assertTrue(app.current() instanceof MainActivity);
        // Logging out both finishes SettingActivity and switches MainActivity back to the first
        // tab.
        assertTrue(shownTab() instanceof MiFragment);
    }

    @Test
    public void serverPopupsFollowOneAnotherUntilNoneIsLeft() {
        UserPrefs.setToken(Sessions.signedIn(server, "13800000022"));
        app.start(MainActivity.class);
        // Each popup is found by its text, and its view with id name button dismisses it, which
        // brings the next one up.
        app.find("实名认证");
        app.tap("button");
        app.find("开通银行存管");
        app.tap("button");
        // AppDriver.idName turns a view's id into its resource name, so this passes only when none
        // of the driver's views is a button popup any more.
        assertTrue(app.views().stream().noneMatch(v -> "button".equals(AppDriver.idName(v))));
    }

    @Test
    public void unreadMessagesShowTheBadge() {
        UserPrefs.setToken(Sessions.signedIn(server, "13800000023"));
        app.start(MainActivity.class);
        // The badge is read straight from the activity right after start, so the unread state must
        // already have arrived when start returns.
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.badge).getVisibility());
    }

    @Test
    public void twoBacksCloseTheApp() {
        // No session is stored here, since the exit handling is checked without one.
        MainActivity main = app.start(MainActivity.class);
        app.back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The first back only shows the toast and leaves the activity running.
        assertFalse(main.isFinishing());
        app.back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aBackAfterThreeSecondsAsksAgain() throws InterruptedException {
        MainActivity main = app.start(MainActivity.class);
        app.back();
        // The sleep is real time, a little past three seconds (3200 ms), so the second back falls
        // outside the window and only asks again. It makes this test take over three seconds.
        Thread.sleep(3200);
        app.back();
        assertFalse(main.isFinishing());
    }

    @Test
    public void anExpiredSessionLeadsBackToTheLoginScreen() {
        UserPrefs.setToken(Sessions.signedIn(server, "13800000024"));
        app.start(MainActivity.class);
        app.tap("r_btn_me");
        // the server no longer knows the token
        UserPrefs.setToken("expired-token");
        app.tap("avatar");
        assertTrue(app.current() instanceof AppRunActivity);
        // On the way to the login screen the app has cleared the stored token.
        assertTrue(StringUtils.isBlank(UserPrefs.getToken()));
        app.back();
        // Back from the login screen lands on MainActivity, so the login screen was opened above
        // it and did not replace it.
        assertTrue(app.current() instanceof MainActivity);
    }

    @Test
    public void aPushNoticeInTheForegroundShowsABanner() {
        app.start(MainActivity.class);
        // The notice with id 7 carries a title and content but no extras; idle runs the posted
        // work so that the banner is on screen before find.
        JPushInterface.deliverNotification(app.current(), 7, "还款提醒", "您的项目今日还款", null);
        app.idle();
        app.find("您的项目今日还款");
        app.tap("close");
        assertTrue(app.views().stream().noneMatch(v -> "close".equals(AppDriver.idName(v))));
    }

    @Test
    public void anOpenedNoticeWithTheGrowthLinkOpensTheGrowthPage() {
        app.start(MainActivity.class);
        JPushInterface.deliverNotification(app.current(), 8, "成长值", "您的成长值已更新",
                "{\"routerUrl\":\"ymhd://app/api/personCenter/growth\"}");
        JPushInterface.openNotification(app.current(), 8);
        app.idle();
        assertTrue(app.current() instanceof BasicWebActivity);
        assertEquals(AppConstants.growthDataId,
                shadowOf((WebView) app.current().findViewById(R.id.web_view)).getLastLoadedUrl());
        app.back();
        // a later notice without a link opens the main screen, not the growth page again
        JPushInterface.deliverNotification(app.current(), 9, "公告", "系统维护通知", null);
        JPushInterface.openNotification(app.current(), 9);
        app.idle();
        // Notice 9 has no extras, so opening it reaches MainActivity; the link from notice 8 is
        // not used again.
        assertTrue(app.current() instanceof MainActivity);
    }
}
