/*
 * Robolectric tests drive the app's web screens. They check four things: the help center opened
 * from the "me" tab loads its URL; HTML passed as an extra is loaded as data; a web page activity
 * started without a URL finishes with the load error toast; and the popup page's JavaScript bridge
 * closes its activity with an OK result. Each test gets a fresh StubServer on the port named by
 * the invest.test.port system property, and starts with an empty token. tearDown closes the app
 * driver before it stops the server.
 */
package com.fendabex.android.invest.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Sessions;
import server.StubServer;

/**
 * The web screens: a page by URL, a page from HTML the server sent, and the popup's web page that
 * hands its result back.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        // Clears any session left by an earlier test, so a test is signed in only if it sets a
        // token itself.
        UserPrefs.setToken("");
    }

    @After
    public void tearDown() {
        app.close();
        server.stop();
    }

    /**
     * Both CommonShowWebActivity and TBSWebViewActivity are looked up through this same layout id.
     */
    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.web_view);
    }

    @Test
    public void helpCenterOpensItsPage() {
        // Registers and logs in a customer on the stub server, so the "me" tab opens with a
        // session.
        UserPrefs.setToken(Sessions.signedIn(server, "13800000031"));
        app.start(MainActivity.class);
        app.tap("r_btn_me");
        app.tap("btn_help_center");
        assertTrue(app.current() instanceof CommonShowWebActivity);
        assertEquals(AppConstants.helpCenterUrl, shadowOf(webView(app.current())).getLastLoadedUrl());
    }

    @Test
    public void htmlFromTheServerIsShownAsAPage() {
        String html = "<form action=\"/bank/1\"><input type=\"submit\"/></form>";
        // A content_type of 2 makes the activity load the content extra through
        // loadDataWithBaseURL instead of a URL.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonShowWebActivity.class)
                .putExtra("content_type", 2).putExtra("content", html);
        CommonShowWebActivity page = Robolectric.buildActivity(CommonShowWebActivity.class, intent).setup().get();
        assertEquals(html, shadowOf(webView(page)).getLastLoadDataWithBaseURL().data);
        assertFalse(page.isFinishing());
    }

    @Test
    public void aPageWithoutAddressClosesWithAnError() {
        app.start(MainActivity.class);
        // This intent has no url extra, which is the case under test.
        Intent intent = new Intent(app.current(), TBSWebViewActivity.class);
        TBSWebViewActivity page = Robolectric.buildActivity(TBSWebViewActivity.class, intent).setup().get();
        assertTrue(page.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.load_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePopupPageHandsTheNextPopupBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TBSWebViewActivity.class)
                .putExtra("url", "https://www.invest-platform.example/h5/verify");
        TBSWebViewActivity page = Robolectric.buildActivity(TBSWebViewActivity.class, intent).setup().get();
        assertEquals("https://www.invest-platform.example/h5/verify", shadowOf(webView(page)).getLastLoadedUrl());

        ((TBSWebViewActivity.PopProcessBridge) shadowOf(webView(page)).getJavascriptInterface("JSCallAndroidPop"))
                .finishPopProcess("{\"data\":{\"customerPopProcessId\":2,\"title\":\"开通银行存管\"}}");
        // Runs the tasks queued on the main looper, so anything the bridge call posted there has
        // run before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The JSON passed to the bridge has a data object, and the result reports this as haveData
        // true.
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("haveData", false));
    }
}
