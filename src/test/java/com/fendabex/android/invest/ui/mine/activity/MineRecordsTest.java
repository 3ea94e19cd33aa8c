/*
 * Runs the mine tab's list and detail screens with Robolectric against a StubServer seeded by
 * Sessions.investor, which signs in 13800000012 with a 5000 deposit and two units of product
 * p101-a. The token goes both to UserPrefs for the app and to a field for post, which changes
 * server state directly before the screens are opened. Most tests start MainActivity, switch to
 * the mine tab, move through screens by tapping visible text and check the text shown. Badge
 * counts follow the seed: five unread at the start, lowered as bulletins or system messages are
 * read. The list helper digs the ListView out of a popup for the point record filter.
 */
package com.fendabex.android.invest.ui.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.model.OrdersModel;
import com.fendabex.android.invest.ui.common.activity.PdfProtocolActivity;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.util.UserPrefs;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import server.Sessions;
import server.StubServer;

/**
 * The mine tab's records and messages: message centre, bulletin, system messages, trade and
 * transfer-out records, orders with detail and contract, the repayment plan, points with
 * redemption and point records. The customer deposited 5000 and paid 2000 for two shares of a
 * six-month product paying interest monthly; the seed has 3 bulletins and 2 system messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MineRecordsTest {

    /**
     * Product name the seeded order carries; trade, transfer, order, repayment and point records
     * are matched on it.
     */
    private static final String PROJECT = "城东商铺租金收益一期";

    private StubServer server;
    /**
     * Kept so post sends the same customer's token as the app.
     */
    private String token;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        token = Sessions.investor(server, "13800000012", 5000, "p101-a", 2);
        UserPrefs.setToken(token);
        // Set before any screen opens, so the mine tab starts with asset display on.
        UserPrefs.setShowAssets(true);
    }

    @After
    public void tearDown() {
        app.close();
        server.stop();
    }

    private void openMineTab() {
        app.start(MainActivity.class);
        app.tap("r_btn_me");
    }

    private String text(String idName) {
        return ((TextView) app.find(idName)).getText().toString();
    }

    private boolean shown(int id) {
        View view = app.current().findViewById(id);
        // A view missing from the layout counts as not shown; isShown is also false when an
        // ancestor is hidden.
        return view != null && view.isShown();
    }

    /** The list in a popup's content (the menu items of a popup menu). */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Depth-first, returning the first ListView in child order, or null if there is none; the
        // instanceof check in the condition ends the loop at once for a plain view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A call the customer made earlier, straight to the server stand-in; returns the answer. */
    private String post(String path, String form) throws IOException {
        // Built from server.port() rather than the system property, so it targets this test's
        // server.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Token", token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The form is written as given, so callers pass it already URL-encoded, for example
        // pageIndex=0.
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // Copies in 4096-byte chunks until read returns no more bytes.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        // Decoded only after every chunk is collected, so a UTF-8 character split across two
        // chunks still decodes whole.
        String answer = out.toString("UTF-8");
        // A plain substring check: it matches only when the JSON writes "code":200 with no space
        // around the colon.
        assertTrue(answer, answer.contains("\"code\":200"));
        return answer;
    }

    // ---- message centre ----

    @Test
    public void readingABulletinLowersTheUnreadBadge() {
        openMineTab();
        // 5 unread is the seed's 3 bulletins plus 2 system messages.
        assertEquals("5", text("tool_bar_left_badge"));
        app.tap("tool_bar_left_image_btn");
        assertTrue(app.current() instanceof MsgCenterActivity);
        app.tap("湖畔公寓物业收益开售");
        assertTrue(app.current() instanceof BulletinDetActivity);
        assertEquals("湖畔公寓物业收益开售", text("title"));
        assertEquals("湖畔公寓物业收益项目现已开售。", text("body"));
        app.back();
        app.back();
        // One bulletin read: 5 − 1 = 4.
        assertEquals("4", text("tool_bar_left_badge"));
    }

    @Test
    public void markAllReadClearsTheBadges() {
        openMineTab();
        app.tap("tool_bar_left_image_btn");
        assertTrue(shown(R.id.badge));
        // The right toolbar button offers to mark everything read; 确定 confirms it.
        app.tap("tool_bar_right_image_btn");
        app.tap("确定");
        assertTrue(!shown(R.id.badge));
        app.back();
        assertTrue(!shown(R.id.tool_bar_left_badge));
    }

    @Test
    public void systemMessagesListTheMessages() {
        openMineTab();
        app.tap("tool_bar_left_image_btn");
        app.tap("btn_sys_msg");
        assertTrue(app.current() instanceof SystemMsgActivity);
        app.find("请勿向任何人透露验证码。");
        app.find("感谢您注册本平台。");
    }

    @Test
    public void listingSystemMessagesReadsThem() {
        openMineTab();
        app.tap("tool_bar_left_image_btn");
        app.tap("btn_sys_msg");
        app.back();
        assertTrue(!shown(R.id.badge));
        app.back();
        // Opening the system messages reads both of them: 5 − 2 = 3.
        assertEquals("3", text("tool_bar_left_badge"));
    }

    // ---- records ----

    @Test
    public void tradeRecordsListDepositAndInvestment() {
        openMineTab();
        app.tap("btn_trade_record");
        assertTrue(app.current() instanceof TradeRecordActivity);
        // Investment entries show the project name followed by its six-month share label.
        app.find(PROJECT + " 6个月份额");
        app.find("充值");
    }

    @Test
    public void transferRecordsListTheCustomersTransfer() throws IOException {
        // The first order of page 0 is the seeded purchase; one of its two units is put up for
        // transfer at unit price 1000.
        OrdersModel orders = new Gson().fromJson(post("/api/order/orderList", "pageIndex=0"), OrdersModel.class);
        post("/api/transfer/createTransferApply",
                "orderId=" + orders.data.orders.get(0).id + "&targetQuantity=1&transferUnitPrice=1000");
        openMineTab();
        app.tap("btn_transfer_record");
        assertTrue(app.current() instanceof TransferRecordActivity);
        app.find(PROJECT);
    }

    // ---- orders ----

    @Test
    public void orderDetailOpensTheContractPdf() throws IOException {
        app.start(MyOrderActivity.class);
        // the device turns: the tabs come back
        app.current().recreate();
        app.idle();
        // The tab label found again after recreate shows the tabs were rebuilt.
        app.find("待回款");
        app.tap(PROJECT);
        assertTrue(app.current() instanceof OrderDetActivity);
        assertEquals(PROJECT, text("prj_name"));
        // the order's number (O…), not its id
        assertTrue(text("order_num"), text("order_num").startsWith("O"));
        // Granted before the toolbar tap, after which the PDF screen is expected at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap("tool_bar_right_image_btn");
        assertTrue(app.current() instanceof PdfProtocolActivity);
        String url = shadowOf((WebView) app.find("webView")).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/") && url.contains("viewer.html?file="));
        app.current().getAssets().open(url.substring("file:///android_asset/".length(), url.indexOf('?'))).close();
    }

    @Test
    public void repaymentPlanShowsTheFirstRepaymentMonth() {
        openMineTab();
        app.tap("btn_repayment_plan");
        assertTrue(app.current() instanceof RepaymentPlanActivity);
        assertEquals("2067.98", text("repayment"));
        // The first repayment falls one month from today.
        LocalDate first = LocalDate.now().plusMonths(1);
        // When that month is in the next year (today in December), the calendar is moved on a year
        // first.
        if (first.getYear() != LocalDate.now().getYear()) {
            app.tap("btn_next");
        }
        // Month positions start at 0, so February is position 1.
        app.choose("month_recycler_view", first.getMonthValue() - 1);
        app.find(PROJECT);
        // Repayment dates show as month and day, for example 03月05日.
        app.find(first.format(DateTimeFormatter.ofPattern("MM月dd日")));
    }

    // ---- points ----

    @Test
    public void redeemingAMemberProductSpendsPoints() {
        openMineTab();
        app.tap("btn_point_and_exchange");
        assertTrue(app.current() instanceof MyPointActivity);
        // The seeded customer starts with 200 points.
        assertEquals("200", text("point"));
        app.tap("视频会员月卡");
        assertTrue(app.current() instanceof PrizeDetActivity);
        app.tap("btn_redeem");
        app.tap("确定");
        app.find("我知道了");
        // 200 − 100 = 100: the card cost 100 points.
        assertEquals("当前可用积分：100", text("point"));
    }

    @Test
    public void pointRecordOpensTheRedemptionDetail() throws IOException {
        // Redeems product 2 once through the API; the record lists it as 兑换 1G流量包.
        post("/api/member/product/redeem", "id=2&quantity=1");
        openMineTab();
        app.tap("btn_point_and_exchange");
        app.tap("point_record");
        assertTrue(app.current() instanceof PointRecordActivity);
        app.tap("兑换 1G流量包");
        assertTrue(app.current() instanceof RedemptionDetActivity);
        assertEquals("1G流量包", text("prize_name"));
        assertTrue(text("redemption_code").startsWith("兑换码："));
    }

    @Test
    public void redeemIsOffWithoutEnoughPoints() {
        // A customer signed in without the investor seed, who has too few points for the card.
        UserPrefs.setToken(Sessions.signedIn(server, "13800000013"));
        openMineTab();
        app.tap("btn_point_and_exchange");
        app.tap("视频会员月卡");
        assertEquals("积分不足", text("btn_redeem"));
        assertTrue(!app.find("btn_redeem").isEnabled());
    }

    @Test
    public void pointRecordFilterShowsOnlyPointsUsed() throws IOException {
        post("/api/member/product/redeem", "id=2&quantity=1");
        openMineTab();
        app.tap("btn_point_and_exchange");
        app.tap("point_record");
        // The investment entry is listed before the filter is applied.
        app.find("投资 " + PROJECT);
        app.tap("btn_type");
        // The type menu is the latest popup window, and list finds its item list inside the
        // content view.
        ListView items = list(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Position 1 is the 使用 entry, as the button's new label confirms.
        items.performItemClick(items.getChildAt(1), 1, items.getItemIdAtPosition(1));
        app.idle();
        assertEquals("使用", text("btn_type"));
        app.find("兑换 1G流量包");
        // After filtering, no TextView on screen still shows the investment entry.
        assertTrue(app.views().stream().noneMatch(v -> v instanceof TextView
                && ((TextView) v).getText().toString().equals("投资 " + PROJECT)));
    }
}
