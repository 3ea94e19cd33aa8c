/*
 * Buys one unit of a seller's listing and checks the order confirmation: the price, a discount
 * code, paying on the bank page, and a balance too small to pay. setUp creates the seller and
 * listing, sets the identity and depository flags in UserPrefs, and starts MktPrjDetActivity for
 * the listing without signing a buyer in. Each test does that through confirmOrderWithBalance
 * before the buy taps. The bank page is left through returnFromBankPage, shared from
 * DepositoryAccountTest.
 */
package com.fendabex.android.invest.ui.transfer.check_order;

import static com.fendabex.android.invest.ui.mine.activity.DepositoryAccountTest.returnFromBankPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.transfer.PaymentResultActivity;
import com.fendabex.android.invest.ui.transfer.TransferSuccessActivity;
import com.fendabex.android.invest.ui.transfer.detail.MktPrjDetActivity;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import server.Sessions;
import server.StubServer;

/**
 * Order confirmation for one share of another customer's transfer, reached from the listing's
 * buy dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferCheckOrderTest {

    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        Sessions.investor(server, "13900000001", 5000);
        int transferId = Sessions.paidOrder(server, "13900000001", 0, 5, 3);
        // Identity is set because, as MktPrjDetTest shows, an unverified buyer is sent to name
        // verification rather than to the order.
        UserPrefs.setIdentity(true);
        UserPrefs.setJxbPayMemberCreated(true);
        // The first idle comes in confirmOrderWithBalance, after the buyer's token is stored.
        RuntimeEnvironment.getApplication().startActivity(
                new Intent(RuntimeEnvironment.getApplication(), MktPrjDetActivity.class)
                        .putExtra(IntentHelper.getKeyIdName(), transferId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @After
    public void tearDown() {
        app.close();
        server.stop();
    }

    /** The buyer, with this depository balance, buys one share from the listing's detail. */
    private void confirmOrderWithBalance(double balance) {
        UserPrefs.setToken(Sessions.investor(server, "13900000002", balance));
        app.idle();
        app.tap("btn_buy");
        // The first btn_buy opens the share dialog and the second confirms it with one unit, as
        // the 1份 in MktPrjDetTest shows.
        app.tap("btn_buy");
        assertTrue(app.current() instanceof TransferCheckOrderActivity);
    }

    private String actualPay() {
        return ((TextView) app.find("actual_pay")).getText().toString();
    }

    @Test
    public void payingWithACouponOnTheBankPageEndsOnTheResultAndItsDetails() throws IOException {
        confirmOrderWithBalance(10000);
        assertEquals("¥1000.00", actualPay());

        app.type("discount_code_input", "WELCOME20");
        app.tap("btn_use");
        // WELCOME20 takes 20 off the 1000.00 unit price, leaving 980.00.
        assertEquals("¥980.00", actualPay());

        app.tap("btn_pay");
        assertTrue(app.current() instanceof CommonShowWebActivity);
        // The bank page content has to carry the discounted 980.00, not the list price.
        assertTrue(app.current().getIntent().getStringExtra("content").contains("980.00元"));
        returnFromBankPage(app, "password", "123456");
        assertTrue(app.current() instanceof TransferSuccessActivity);
        app.find("投资成功");

        app.tap("查看订单");
        assertTrue(app.current() instanceof PaymentResultActivity);
        app.find("城东商铺租金收益一期");
        // The order detail shows the project and the single unit bought.
        app.find("1份");
    }

    @Test
    public void payingMoreThanTheBalanceAsksForADeposit() {
        // 500 is below the 1000.00 price, so paying shows the low-balance notice and the order
        // page stays open.
        confirmOrderWithBalance(500);
        app.tap("btn_pay");
        app.find("存管余额不足");
        assertTrue(app.current() instanceof TransferCheckOrderActivity);
    }

    @Test
    public void anUnknownCouponCodeLeavesThePriceAsItWas() {
        confirmOrderWithBalance(10000);
        app.type("discount_code_input", "NOSUCHCODE");
        app.tap("btn_use");
        assertEquals("¥1000.00", actualPay());
        // The button still reads 使用, so the unknown code was not applied.
        app.find("使用");
    }
}
