/*
 * Exercises the transfer market with two investors on a fresh StubServer. setUp creates a seller
 * with a paid order whose returned id is kept as the listing id, then stores a buyer's token in
 * UserPrefs. Tests reach screens either through MainActivity's market tab or through open, which
 * starts an activity from the application and idles. The payment test calls the web view client's
 * onPageStarted by hand in place of a real page load.
 */
package com.fendabex.android.invest.ui.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.ui.transfer.detail.MktPrjDetActivity;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Sessions;
import server.StubServer;

/**
 * The transfer market as a signed-in investor sees it, with a second customer's shares on the
 * market: the market tab, searching listings, the buyers of one listing, and after paying for
 * shares the payment web page handing over to the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    /**
     * Text of the seller's listing row: a price of 1000.00 with three units left.
     */
    private static final String LISTING = "转让价 1000.00元，剩余3份";

    private StubServer server;
    private final AppDriver app = new AppDriver();
    /**
     * The seller's listing, used to open its detail and to place further orders on it.
     */
    private int transferId;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        Sessions.investor(server, "13900000001", 5000);
        // The return value is kept as the listing id; later orders on the listing pass it where
        // this call passes 0.
        transferId = Sessions.paidOrder(server, "13900000001", 0, 5, 3);
        UserPrefs.setToken(Sessions.investor(server, "13900000002", 10000));
    }

    @After
    public void tearDown() {
        app.close();
        server.stop();
    }

    private void open(Intent intent) {
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from the application context;
        // idle lets the screen settle before the test reads it.
        RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.idle();
    }

    @Test
    public void marketTabListsTransfersAndOpensTheListing() {
        app.start(MainActivity.class);
        app.tap("r_btn_market");
        app.find(LISTING);

        app.tap("城东商铺租金收益一期");
        assertTrue(app.current() instanceof MktPrjDetActivity);
        // A fresh listing shows none sold and three left.
        app.find("已成交0份/剩余3份");
    }

    @Test
    public void searchFromTheMarketFindsListingsByKeyword() {
        app.start(MainActivity.class);
        app.tap("r_btn_market");
        app.tap("search_edit_text");
        assertTrue(app.current() instanceof SearchActivity);

        // 城东 is part of the project's name, so the search finds the seller's listing.
        app.type("search_edit_text", "城东");
        app.tap("tool_bar_right_btn");
        app.find(LISTING);
    }

    @Test
    public void searchWithoutMatchesSaysSo() {
        // The search page is opened directly with the Verified extra; 湖畔 matches no listing, so a
        // toast reports no results.
        open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("Verified", true));
        app.type("search_edit_text", "湖畔");
        app.tap("tool_bar_right_btn");
        assertEquals("未搜索到结果", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyRecordListsTheBuyersOfATransfer() {
        Sessions.investor(server, "13900000003", 5000);
        // A third investor buys on the listing, and its buy record shows 13900000003 masked as
        // 139****0003.
        Sessions.paidOrder(server, "13900000003", transferId, 2, 0);

        app.start(MainActivity.class);
        app.tap("r_btn_market");
        app.tap("城东商铺租金收益一期");
        app.tap("remaining");
        assertTrue(app.current() instanceof BuyRecordActivity);
        app.find("139****0003");
    }

    @Test
    public void paymentPageReachingTheCompletionUrlOpensTheResult() {
        // The buyer's order on the listing gives the id the payment page receives as its key
        // extra.
        int orderId = Sessions.paidOrder(server, "13900000002", transferId, 2, 0);
        open(new Intent(RuntimeEnvironment.getApplication(), PaymentWebActivity.class)
                .putExtra(IntentHelper.getKeyIdName(), orderId)
                .putExtra(IntentHelper.getDataIdName(), "<form action=\"" + AppConstants.ORDER_TYPE + "\"></form>"));
        WebView page = (WebView) app.find("web_view");

        // the bank's page, once paid, sends the browser on to the completion address
        shadowOf(page).getWebViewClient().onPageStarted(page, AppConstants.ORDER_TYPE, null);
        app.idle();
        assertTrue(app.current() instanceof TransferSuccessActivity);
        // The order id must reach the result screen as OrderId; the default of -1 makes a missing
        // extra fail.
        assertEquals(orderId, app.current().getIntent().getIntExtra("OrderId", -1));
    }
}
