package com.fendabex.android.invest.ui.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.Sessions;
import server.StubServer;

/**
 * The depository account against the server stand-in: real-name verification, opening the account
 * with its first card, and the bank's pages that the app shows, completed by posting their form as
 * the bank's page would.
 */
@RunWith(RobolectricTestRunner.class)
public class DepositoryAccountTest {

    static final String PHONE = "13800000021";
    static final String CARD_PHONE = "13900000021";

    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        UserPrefs.setToken(Sessions.signedIn(server, PHONE));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Form fields from name, value pairs. */
    private static FormBody form(String... fields) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return form.build();
    }

    /** Posts the form of the bank's page, as the user's submit in the page would; the bank takes it. */
    static String submitBankForm(String html, String... fields) throws IOException {
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        assertTrue(html, action.find());
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();
        try (Response response = client.newCall(new Request.Builder().url(action.group(1)).post(form(fields)).build()).execute()) {
            String answer = response.body().string();
            assertFalse(answer, answer.contains("<form"));
            return response.header("Location");
        }
    }

    /** A call to the server stand-in as the signed-in customer; returns the answer's data. */
    static JsonObject call(String path, String... fields) throws IOException {
        Request request = new Request.Builder().url("http://127.0.0.1:" + Integer.getInteger("invest.test.port") + path)
                .header("Token", UserPrefs.getToken()).post(form(fields)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject answer = new Gson().fromJson(response.body().string(), JsonObject.class);
            assertEquals(answer.toString(), 200, answer.getAsJsonObject("meta").get("code").getAsInt());
            return answer.getAsJsonObject("data");
        }
    }

    /** The signed-in customer verified, with a depository account on a card of the bank and pay password 123456. */
    static void member(StubServer server, String bankCode) throws IOException {
        call("/api/customer/verifyIdentity", "idCardNumber", "11010519491231002X", "realName", "张三");
        call("/api/jxbPay/sendValidationCode", "mobilePhone", CARD_PHONE, "typeId", "0");
        JsonObject account = call("/api/thirdPartyPayment/createMember", "bankCode", bankCode,
                "bankCardNumber", "6222020200001234567", "mobilePhoneNumber", CARD_PHONE,
                "verificationCode", Sessions.lastCode(server, CARD_PHONE));
        submitBankForm(account.get("setPayPasswordPostHtml").getAsString(), "password", "123456", "confirm", "123456");
    }

    /** A deposit of amount into the signed-in member's account, done on the bank's page. */
    static void deposit(String amount) throws IOException {
        JsonObject d = call("/api/thirdPartyPayment/deposit", "paymentMethodId", "32", "depositAmount", amount);
        submitBankForm(d.get("depositRedirectHtml").getAsString(), "password", "123456");
    }

    /** The HTML page that the app's web screen on top shows. */
    static String shownPage(AppDriver app) {
        assertTrue(String.valueOf(app.current()), app.current() instanceof CommonShowWebActivity);
        return app.current().getIntent().getStringExtra("content");
    }

    /** Completes the bank's page that the app's web screen on top shows, then leaves it. */
    static void bankPage(AppDriver app, String... fields) throws IOException {
        submitBankForm(shownPage(app), fields);
        app.back();
    }

    /** Completes the bank's page that the app's web screen on top shows; its web view goes on to the address the bank sends it to. */
    public static void returnFromBankPage(AppDriver app, String... fields) throws IOException {
        WebView web = (WebView) app.find("web_view");
        shadowOf(web).getWebViewClient().onPageStarted(web, submitBankForm(shownPage(app), fields), null);
        app.idle();
    }

    static String text(AppDriver app, String idName) {
        return ((TextView) app.find(idName)).getText().toString();
    }

    String text(String idName) {
        return text(app, idName);
    }

    @Test
    public void verifiedNameThenOpensAccountOnTheBankPage() throws IOException {
        app.start(CertificationNameActivity.class);
        app.type("real_name", "张三");
        app.type("id_card", "11010519491231002X");
        app.tap("next_btn");

        // verified; the bank's page opens the account with the first card
        bankPage(app, "bankCode", "ICBC", "bankCardNumber", "6222020200001234567", "mobilePhoneNumber", CARD_PHONE);

        // opened: the account form now adds a further card, with the name and id locked
        app.start(CreateJXAccActivity.class);
        assertEquals(app.current().getString(R.string.add_now), text("btn_create_now"));
        assertFalse(app.find("input_name").isEnabled());
    }

    @Test
    public void accountFormVerifiesNameAndOpensAccountWithChosenBank() throws IOException {
        app.start(CreateJXAccActivity.class);
        assertEquals(app.current().getString(R.string.open_now), text("btn_create_now"));
        app.type("input_name", "张三");
        app.type("input_id", "11010519491231002X");
        app.tap("choose_bank_layout");
        app.choose(null, 1);
        assertEquals("工商银行", text("input_bank"));
        app.type("input_credit_card_num", "6222020200001234567");
        app.type("input_phone", CARD_PHONE);
        app.tap("btn_get_ver_code");
        app.type("input_ver_code", Sessions.lastCode(server, CARD_PHONE));
        app.tap("read_check_box");
        app.tap("btn_create_now");

        // the bank's page sets the pay password
        bankPage(app, "password", "123456", "confirm", "123456");

        app.start(CreateJXAccActivity.class);
        assertEquals(app.current().getString(R.string.add_now), text("btn_create_now"));
    }

    @Test
    public void accountFormWaitsForTheAgreement() {
        app.start(CreateJXAccActivity.class);
        app.type("input_name", "张三");
        app.type("input_id", "11010519491231002X");
        app.tap("choose_bank_layout");
        app.choose(null, 0);
        app.type("input_credit_card_num", "6222020200001234567");
        app.type("input_phone", CARD_PHONE);
        app.type("input_ver_code", "123456");
        assertFalse(app.find("btn_create_now").isEnabled());
        app.tap("read_check_box");
        assertTrue(app.find("btn_create_now").isEnabled());
    }

    /** Starts the result screen with the intent its caller builds, from the screen on top. */
    void startResult(int typeId, int orderId) {
        Intent intent = new Intent(app.current(), OpenAccountOrCreditResultActivity.class);
        intent.putExtra(IntentHelper.getTypeIdName(), typeId);
        intent.putExtra("OrderId", orderId);
        app.current().startActivity(intent);
        app.idle();
    }

    @Test
    public void accountResultLeadsToSettingThePayPassword() throws IOException {
        call("/api/customer/verifyIdentity", "idCardNumber", "11010519491231002X", "realName", "张三");
        submitBankForm(call("/api/jxbPay/creatememberpage").get("postHtml").getAsString(), "bankCode", "CCB",
                "bankCardNumber", "6222020200001234567", "mobilePhoneNumber", CARD_PHONE);
        app.start(SettingActivity.class);

        // opened without a pay password: the bank's page sets it
        startResult(0, -1);
        bankPage(app, "password", "123456", "confirm", "123456");

        // opened with it: the result screen closes at once
        startResult(0, -1);
        assertTrue(app.current() instanceof SettingActivity);
    }

    @Test
    public void accountPageLeftUnfinishedShowsTheBankStillProcessing() throws IOException {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            call("/api/customer/verifyIdentity", "idCardNumber", "11010519491231002X", "realName", "张三");
            call("/api/jxbPay/creatememberpage");
            app.start(SettingActivity.class);
            app.tap("bank_depository");
            assertTrue(String.valueOf(app.current()), app.current() instanceof OpenAccountOrCreditResultActivity);
            assertEquals("银行处理中", text("hint_text"));

            // still pending after all the waits: it keeps asking at the longest one
            for (int round = 0; round < 10; round++) {
                clock.advanceTimeBy(120, TimeUnit.SECONDS);
                app.idle();
            }
            assertTrue(String.valueOf(app.current()), app.current() instanceof OpenAccountOrCreditResultActivity);
            assertEquals("银行处理中", text("hint_text"));
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void rechargeResultOfAnUnknownOrderShowsTheFailure() {
        app.start(SettingActivity.class);
        startResult(1, 999999);
        assertTrue(app.current() instanceof OpenAccountOrCreditResultActivity);
        assertEquals("账号充值失败", text("hint_text"));
        assertEquals("再次充值", text("btn"));
    }

    @Test
    public void verificationWithoutIdNumberSendsNothing() {
        app.start(CertificationNameActivity.class);
        app.type("real_name", "张三");
        app.tap("next_btn");
        assertEquals("身份证号码呢？", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof CertificationNameActivity);
        // still unverified: the account form asks for name and id
        app.start(CreateJXAccActivity.class);
        assertTrue(app.find("input_name").isEnabled());
    }
}
