/*
 * Drives the depository detail, deposit, withdraw and pay-password screens with Robolectric
 * against a StubServer that each test starts on its own. Before any screen opens, every test signs
 * in a new customer and makes it a member with a CCB card, using the static helpers of
 * DepositoryAccountTest. Tests reach the detail screen from settings, act through AppDriver taps
 * and typing, and complete bank pages by posting their form. Results are checked by reopening a
 * screen and reading its text, and verification codes are read with Sessions.lastCode after the
 * app has sent them.
 */
package com.fendabex.android.invest.ui.mine.activity;

import static com.fendabex.android.invest.ui.mine.activity.DepositoryAccountTest.CARD_PHONE;
import static com.fendabex.android.invest.ui.mine.activity.DepositoryAccountTest.call;
import static com.fendabex.android.invest.ui.mine.activity.DepositoryAccountTest.member;
import static com.fendabex.android.invest.ui.mine.activity.DepositoryAccountTest.bankPage;
import static com.fendabex.android.invest.ui.mine.activity.DepositoryAccountTest.submitBankForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.ui.common.activity.CommonFragmentActivity;
import com.fendabex.android.invest.ui.common.activity.PaymentResetPasswdActivity;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import server.Sessions;
import server.StubServer;

/**
 * The bound card of an opened depository account against the server stand-in: unbinding it from
 * the account detail, binding one through the bank's page, the reserved phone and the pay password.
 */
@RunWith(RobolectricTestRunner.class)
public class BankDepositoryDetTest {

    /**
     * Sign-in phone, distinct from CARD_PHONE, the card's reserved phone that member() registers;
     * the pay-password reset reads its code from this one.
     */
    static final String PHONE = "13800000023";

    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Same port property that DepositoryAccountTest.call builds its URL from, so the API
        // helpers reach this server.
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        // Stored before member() because call sends UserPrefs.getToken() as its Token header.
        UserPrefs.setToken(Sessions.signedIn(server, PHONE));
        // member verifies the identity, opens the account on bank code CCB and sets pay password
        // 123456, the password the bank pages below are completed with.
        member(server, "CCB");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    String text(String idName) {
        return DepositoryAccountTest.text(app, idName);
    }

    /**
     * The assertion message is the screen actually on top, so a wrong destination shows in the
     * failure.
     */
    void openDetail() {
        app.start(SettingActivity.class);
        app.tap("bank_depository");
        assertTrue(String.valueOf(app.current()), app.current() instanceof BankDepositoryDetActivity);
    }

    @Test
    public void detailShowsTheCustomersOwnAccountAndTheLimitsOfTheCardsBank() {
        openDetail();
        // the number that the bank gave the account when it was opened, not the platform's (the transfer tab's)
        assertTrue(text("bank_card_num"), text("bank_card_num").matches("\\d{19}"));
        assertNotEquals("6212260000000000001", text("bank_card_num"));
        assertEquals("单笔限额20000.00元，单日限额100000.00元", text("limit_explanation"));
    }

    @Test
    public void unbindsTheCardOnTheBankPage() throws IOException {
        openDetail();
        app.tap("btn_unbind");
        // The confirm dialog's button is found by its text; the card is only unbound once the bank
        // page takes the pay password.
        app.tap("狠心解绑");
        bankPage(app, "password", "123456");

        // without a card the deposit screen asks for one
        app.start(JXBankDepositActivity.class);
        app.tap("快捷充值");
        // The prompt is looked up from the app's string resource, so the check follows the
        // resource's wording.
        app.find(app.current().getString(R.string.need_to_bind_card_to_deposit));
    }

    @Test
    public void bindsACardThroughTheBankPage() throws IOException {
        // Unbinds through the API first so the deposit screen starts without a card; the number is
        // taken from the first payment account of the customer setup and sent as bankCardId.
        String unbind = call("/api/customer/setup").getAsJsonArray("paymentAccounts").get(0)
                .getAsJsonObject().get("bankCardNumber").getAsString();
        submitBankForm(call("/api/jxbPay/deletebankcardpage", "bankCardId", unbind).get("postHtml").getAsString(),
                "password", "123456");
        app.start(JXBankDepositActivity.class);
        app.tap("快捷充值");
        // The bind offer leads to a CommonFragmentActivity hosting the card form, whose next step
        // opens the bank page.
        app.tap(app.current().getString(R.string.i_want_bind));
        assertTrue(app.current() instanceof CommonFragmentActivity);
        app.tap("btn_next_step");
        bankPage(app, "bankCode", "ICBC", "bankCardNumber", "6222020200007654321", "mobilePhoneNumber", CARD_PHONE);

        app.start(JXBankWithdrawActivity.class);
        // The withdraw screen shows the bound card's bank, which must now be the ICBC card entered
        // on the bank page.
        assertTrue(text("tvBankName"), text("tvBankName").contains("工商银行"));
    }

    @Test
    public void changesTheReservedPhoneWithCodesToBothPhones() {
        openDetail();
        app.tap("btn_change_phone");
        // The first code goes to the current reserved phone CARD_PHONE, the second to the new
        // phone, so both must be sent before being read.
        app.tap("btn_send_sms_code");
        app.type("sms_code_input", Sessions.lastCode(server, CARD_PHONE));
        app.tap("btn_next_step");
        app.type("phone_num_input", "13700000023");
        app.tap("btn_send_sms_code");
        app.type("sms_code_input", Sessions.lastCode(server, "13700000023"));
        app.tap("btn_next_step");

        openDetail();
        // Reopened detail masks the new phone to its first three and last four digits: 13700000023
        // shows as 137****0023.
        assertEquals("137****0023", text("phone_num"));
    }

    @Test
    public void changesThePayPasswordOnTheBankPage() throws IOException {
        openDetail();
        app.tap("btn_change_pay_password");
        assertTrue(app.current() instanceof PaymentResetPasswdActivity);
        app.type("id_card", "11010519491231002X");
        app.tap("send_code");
        // The reset code goes to the sign-in phone PHONE, not the card's reserved phone.
        app.type("code_edt", Sessions.lastCode(server, PHONE));
        app.tap("next");
        bankPage(app, "password", "654321", "confirm", "654321");
    }
}
