/*
 * Checks a customer's vouchers, both in the personal-centre list and at checkout, for an investor
 * that Sessions.investor sets up on a fresh StubServer, whose token setUp stores in UserPrefs. The
 * list test seeds vouchers with Sessions.vouchers and scrolls across the paging. The checkout test
 * starts MiCheckOrderActivity from the application with a product id and count, then chooses a
 * voucher in ChooseCouponActivity and drops it again.
 */
package com.fendabex.android.invest.ui.mine.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.ui.mi.MiCheckOrderActivity;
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
 * The customer's vouchers: the coupon list of the personal centre, and choosing or cancelling a
 * voucher at checkout, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        UserPrefs.setToken(Sessions.investor(server, "13800000021", 100000));
    }

    @After
    public void tearDown() {
        app.close();
        server.stop();
    }

    private String text(String idName) {
        return ((TextView) app.find(idName)).getText().toString();
    }

    @Test
    public void myCouponsListsTheUnusedVouchers() {
        // Seeds 20 vouchers. The scrolls below go to 19, then past it to 21, then back to 0, so a
        // further page must load and the first entries must still be there at the top.
        Sessions.vouchers(server, "13800000021", 20);
        app.start(MyCouponActivity.class);
        app.find("满1000元可用");
        app.find("满5000元可用");
        // the second page of 20 comes below the first
        app.scroll(null, 19);
        app.scroll(null, 21);
        app.scroll(null, 0);
        app.find("满1000元可用");
    }

    @Test
    public void voucherChosenAtCheckoutLowersThePayAndCancellingRestoresIt() {
        // the order confirmation as the product sheet opens it
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(),
                MiCheckOrderActivity.class).putExtra("product_id", "p101-b").putExtra("product_num", 5)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The activity was started from the application and not through app.start, so the looper
        // is idled here before the first tap.
        app.idle();
        app.tap("btn_choose_coupon");
        assertTrue(app.current() instanceof ChooseCouponActivity);
        app.tap("满5000元可用");

        assertTrue(app.current() instanceof MiCheckOrderActivity);
        // The 5000 threshold voucher takes 50 off the 5000.00 total, which leaves 4950.00, and the
        // page lists the discount as -50.00元.
        assertEquals("4950.00元", text("actual_pay"));
        assertEquals("-50.00元", text("hint_choose_coupon"));
        app.tap("btn_choose_coupon");
        // btn_check on the choose page drops the chosen voucher, so the pay goes back to the full
        // 5000.00.
        app.tap("btn_check");
        assertEquals("5000.00元", text("actual_pay"));
    }
}
