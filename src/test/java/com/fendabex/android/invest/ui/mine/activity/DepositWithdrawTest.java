/*
 * Runs the deposit and withdraw screens with Robolectric against a StubServer that each test
 * starts; every test signs in 13800000022 and makes it a member on bank code JXB with pay password
 * 123456. Money a withdrawal needs is put in through the API helpers deposit and authorised
 * instead of the screens. Balances are read back by opening the withdraw screen. Bank pages are
 * completed by posting their form. returnFromBankPage also hands the bank's redirect address to
 * the web view so the app reaches its result screen.
 */
package com.fendabex.android.invest.ui.mine.activity;

import static com.fendabex.android.invest.ui.mine.activity.DepositoryAccountTest.call;
import static com.fendabex.android.invest.ui.mine.activity.DepositoryAccountTest.deposit;
import static com.fendabex.android.invest.ui.mine.activity.DepositoryAccountTest.member;
import static com.fendabex.android.invest.ui.mine.activity.DepositoryAccountTest.returnFromBankPage;
import static com.fendabex.android.invest.ui.mine.activity.DepositoryAccountTest.bankPage;
import static com.fendabex.android.invest.ui.mine.activity.DepositoryAccountTest.submitBankForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fendabex.android.invest.host.AppDriver;
import com.google.gson.JsonObject;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import server.Sessions;
import server.StubServer;

/**
 * Money in and out of the depository account against the server stand-in: deposit, withdraw and
 * the payment authorisation that withdrawing asks for; the bank's pages are completed by posting
 * their form.
 */
@RunWith(RobolectricTestRunner.class)
public class DepositWithdrawTest {

    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        UserPrefs.setToken(Sessions.signedIn(server, "13800000022"));
        member(server, "JXB");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    String text(String idName) {
        return DepositoryAccountTest.text(app, idName);
    }

    /** The payment authorisation done on the bank's page. */
    static void authorised() throws IOException {
        // Authorises payments up to 100000 until the given deadline, so a later withdrawal goes
        // straight to the bank page without the authorisation dialog.
        JsonObject d = call("/api/jxbPay/paymentauth", "authAmount", "100000", "authDeadline", "2099-12-31");
        submitBankForm(d.get("postHtml").getAsString(), "password", "123456");
    }

    /**
     * Opens the withdraw screen only to read tvBalance, then goes back so the caller's screen is
     * on top again.
     */
    String balance() {
        app.start(JXBankWithdrawActivity.class);
        String balance = text("tvBalance");
        app.back();
        return balance;
    }

    @Test
    public void quickDepositEndsOnTheRechargeResultAndRaisesTheBalance() throws IOException {
        app.start(JXBankDepositActivity.class);
        app.tap("快捷充值");
        app.type("input_money", "1000");
        app.tap("btn_deposit");
        // returnFromBankPage rather than bankPage: the recharge result only runs once the web view
        // is sent on to the bank's redirect address.
        returnFromBankPage(app, "password", "123456");
        // the recharge result polls the deposit order, says so and closes
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        // The 1000 deposited shows on the withdraw screen with two decimals.
        assertEquals("1000.00", balance());
    }

    @Test
    public void quickDepositAboveTheCardLimitIsCutToTheLimit() {
        app.start(JXBankDepositActivity.class);
        app.tap("快捷充值");
        app.type("input_money", "60000");
        // Typing 60000 leaves 50000.00, the card's quick-deposit limit, written with two decimals.
        assertEquals("50000.00", text("input_money"));
    }

    @Test
    public void transferTabShowsThePlatformAccountToCopy() {
        app.start(JXBankDepositActivity.class);
        // The transfer tab is the one showing when the screen starts, so no tab is tapped first.
        assertEquals("6212260000000000001", text("account"));
        app.tap("btn_copy");
        ClipboardManager clipboard = (ClipboardManager) app.current().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("6212260000000000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void withdrawAfterPaymentAuthorisationLowersTheBalance() throws IOException {
        // 2000 deposited through the API, so the balance starts at 2000.00 before the withdrawal.
        deposit("2000");
        app.start(JXBankWithdrawActivity.class);
        app.type("etMoney", "500");
        app.tap("tvGoWithdraw");
        // not yet authorised: the dialog leads to the authorisation and the bank's page
        app.tap("去授权");
        assertTrue(app.current() instanceof PayAuthorizationActivity);
        app.tap("tv_pay_protocol_check");
        app.tap("tv_confirm_payment");
        bankPage(app, "password", "123456");
        // Leaves the authorisation screen; the withdraw screen is then started again and the 500
        // re-entered.
        app.back();

        app.start(JXBankWithdrawActivity.class);
        app.type("etMoney", "500");
        app.tap("tvGoWithdraw");
        bankPage(app, "password", "123456");
        // 2000 deposited minus 500 withdrawn gives 1500.00.
        assertEquals("1500.00", balance());
    }

    /** The branch search's keyboard action with this keyword. */
    private void search(String keyword) {
        EditText search = (EditText) app.find("search_edit_text");
        search.setText(keyword);
        // Calls the editor action listener as the keyboard's search key would; idle lets the
        // looper run the search and redraw the list.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.idle();
    }

    @Test
    public void largeWithdrawGoesToTheChosenBranch() throws IOException {
        deposit("50000");
        deposit("10000");
        // Deposits of 50000 and 10000 make 60000, and authorising up front keeps the dialog out of
        // the way.
        authorised();
        app.start(JXBankWithdrawActivity.class);
        app.type("etMoney", "55000");
        // At 55000 the withdraw button stays off until a branch is chosen on the search screen.
        assertFalse(app.find("tvGoWithdraw").isEnabled());
        app.tap("rlChooseBank");
        assertTrue(app.current() instanceof SearchBankActivity);
        // a search that finds no branch offers the lookup of branches, through a touch left of the hint's icon
        search("无此支行");
        // A single ACTION_DOWN at x 1, y 1, the hint's left edge, where the touch opens the branch
        // lookup.
        app.find("hint_text").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        app.idle();
        assertTrue(app.current() instanceof QueryBankActivity);
        app.back();
        // An empty keyword lists branches again so that the first one can be chosen.
        search("");
        app.choose(null, 0);
        assertTrue(text("tvOpenName").length() > 0);
        app.tap("tvGoWithdraw");
        bankPage(app, "password", "123456");
        // 60000 deposited minus 55000 withdrawn leaves 5000.00.
        assertEquals("5000.00", balance());
    }
}
