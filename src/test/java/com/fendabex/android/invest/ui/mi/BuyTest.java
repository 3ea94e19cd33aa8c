package com.fendabex.android.invest.ui.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.ui.mi.det.MiPrjDetActivity;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Sessions;
import server.StubServer;

/**
 * Buying a new product as a user does it: the home tab, the project detail, the product and
 * quantity sheet, the order confirmation and the investment result, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {

    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        UserPrefs.setToken(Sessions.investor(server, "13800000011", 100000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(String idName) {
        return ((TextView) app.find(idName)).getText().toString();
    }

    /** From the home tab: the first recommended project (below the header), its buy button, the product sheet. */
    private void openProductSheet() {
        app.choose(null, 1);
        assertTrue(app.current() instanceof MiPrjDetActivity);
        assertEquals("城东商铺租金收益一期", text("prj_name"));
        app.tap("btn_buy");
    }

    @Test
    public void homeProjectProductQuantityConfirmCreatesOrderAndLowersStock() {
        app.start(MainActivity.class);
        openProductSheet();
        assertEquals("剩余200份 / 共200份", text("left_copies_hint"));
        app.tap("btn_add");
        app.tap("btn_add");
        app.tap("btn_buy");

        assertTrue(app.current() instanceof MiCheckOrderActivity);
        assertEquals("6个月份额", text("name"));
        assertEquals("3000.00元", text("actual_pay"));
        app.tap("btn_pay");

        // the order is created and its payment page (the bank's form) is shown
        assertTrue(app.current() instanceof CommonShowWebActivity);
        WebView web = (WebView) app.find("web_view");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("3000.00元"));

        app.back();
        app.back();
        openProductSheet();
        assertEquals("剩余197份 / 共200份", text("left_copies_hint"));
    }
}
