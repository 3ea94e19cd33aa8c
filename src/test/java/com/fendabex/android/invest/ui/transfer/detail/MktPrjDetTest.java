/*
 * Opens a listing's detail from the application, as the market list does, either as a buyer or as
 * the seller. setUp creates the seller and the listing, keeps the seller's token, then signs in a
 * buyer with the identity and depository flags on. Tests change those preferences before calling
 * openDetail, so the detail sees them when it opens.
 */
package com.fendabex.android.invest.ui.transfer.detail;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.ui.mine.activity.CertificationNameActivity;
import com.fendabex.android.invest.ui.transfer.check_order.TransferCheckOrderActivity;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Sessions;
import server.StubServer;

/**
 * A transfer listing's detail, opened as the market list opens it: buying shares of another
 * customer's listing and cancelling one's own.
 */
@RunWith(RobolectricTestRunner.class)
public class MktPrjDetTest {

    private StubServer server;
    private final AppDriver app = new AppDriver();
    /**
     * Kept so sellerCancelsTheirOwnListing can switch the session to the listing's owner.
     */
    private String sellerToken;
    private int transferId;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        sellerToken = Sessions.investor(server, "13900000001", 5000);
        transferId = Sessions.paidOrder(server, "13900000001", 0, 5, 3);
        UserPrefs.setToken(Sessions.investor(server, "13900000002", 10000));
        UserPrefs.setIdentity(true);
        UserPrefs.setJxbPayMemberCreated(true);
    }

    @After
    public void tearDown() {
        app.close();
        server.stop();
    }

    private void openDetail() {
        RuntimeEnvironment.getApplication().startActivity(
                new Intent(RuntimeEnvironment.getApplication(), MktPrjDetActivity.class)
                        .putExtra(IntentHelper.getKeyIdName(), transferId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.idle();
    }

    @Test
    public void buyTakesTheChosenSharesToOrderConfirmation() {
        openDetail();
        // The detail counts 0 sold and 3 left, and the buy dialog below shows 3 left of 3.
        app.find("已成交0份/剩余3份");

        app.tap("btn_buy");
        app.find("剩余3份/共3份");
        app.tap("btn_buy");
        assertTrue(app.current() instanceof TransferCheckOrderActivity);
        app.find("1份");
    }

    @Test
    public void buyerWithoutVerifiedNameIsSentToVerification() {
        // This is set before openDetail so the unverified state is in place when buy is tapped.
        UserPrefs.setIdentity(false);
        openDetail();
        app.tap("btn_buy");
        assertTrue(app.current() instanceof CertificationNameActivity);
    }

    @Test
    public void sellerCancelsTheirOwnListing() {
        UserPrefs.setToken(sellerToken);
        openDetail();
        app.tap("btn_cancel_transfer");
        // The cancel prompt shows none transferred and all three units open to cancelling.
        app.find("已转出0份，可取消3份。是否取消转让");
        app.tap("确定");

        // the market no longer lists it
        app.start(MainActivity.class);
        app.tap("r_btn_market");
        // With its only listing cancelled, the market tab shows btn_start_transfer in place of a
        // listing row.
        app.find("btn_start_transfer");
    }
}
