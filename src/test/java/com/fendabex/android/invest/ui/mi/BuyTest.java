/*
 * Follows the purchase path through the app. A customer is signed in through Sessions.investor
 * with 100000, which the home tab shows as 100000.00, and identity and assessment are marked in
 * UserPrefs. The path runs from the home tab through MiPrjDetActivity, the product sheet,
 * MiCheckOrderActivity and the bank payment page to InvestResultActivity. open starts a screen
 * directly with the intent its caller would build, so tests can skip the earlier steps;
 * openProject and openCheckout add the extras. The bank page is completed with
 * DepositoryAccountTest.returnFromBankPage.
 */
package com.fendabex.android.invest.ui.mi;

import static com.fendabex.android.invest.ui.mine.activity.DepositoryAccountTest.returnFromBankPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.login.AppRunActivity;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.ui.mi.det.MiPrjDetActivity;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;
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
        // as the login stores them for a verified customer
        UserPrefs.setIdentity(true);
        UserPrefs.setAssessment(true);
    }

    @After
    public void tearDown() {
        app.close();
        server.stop();
    }

    private String text(String idName) {
        return ((TextView) app.find(idName)).getText().toString();
    }

    /** Starts a screen with the intent that its caller in the app builds, as Android would. */
    private void open(Intent intent) {
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application Context
        // rather than from an activity.
        RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.idle();
    }

    /** The project detail as the home tab's project row opens it. */
    private void openProject(int id) {
        open(new Intent(RuntimeEnvironment.getApplication(), MiPrjDetActivity.class)
                .putExtra(IntentHelper.getKeyIdName(), id));
    }

    /** The order confirmation as the product sheet opens it. */
    private void openCheckout(String productId, int quantity) {
        open(new Intent(RuntimeEnvironment.getApplication(), MiCheckOrderActivity.class)
                .putExtra("product_id", productId).putExtra("product_num", quantity));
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
        // Before the purchase, all 200 shares are left.
        assertEquals("剩余200份 / 共200份", text("left_copies_hint"));
        app.tap("btn_add");
        // Two adds take the sheet from 1 to 3 shares. 3000.00 for 3 gives 1000 per share, and the
        // stock drops by 3 to 197 afterwards.
        app.tap("btn_add");
        app.tap("btn_buy");

        assertTrue(app.current() instanceof MiCheckOrderActivity);
        assertEquals("6个月份额", text("name"));
        assertEquals("3000.00元", text("actual_pay"));
        app.tap("btn_pay");

        // the order is created and its payment page (the bank's form) is shown
        assertTrue(app.current() instanceof CommonShowWebActivity);
        WebView web = (WebView) app.find("web_view");
        // The payment page is loaded with loadDataWithBaseURL, and its HTML must contain the
        // order's 3000.00元.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("3000.00元"));

        app.back();
        app.back();
        openProductSheet();
        // The stock is read again from the product sheet after the order, and 200 − 3 = 197.
        assertEquals("剩余197份 / 共200份", text("left_copies_hint"));
    }

    @Test
    public void homeTabShowsBannersNoticeRecommendedProjectsAndTheCustomersMoney() {
        app.start(MainActivity.class);
        // isShown is true only when the view and all of its ancestors are visible.
        assertTrue(app.find("carousel_view").isShown());
        app.find("平台上线银行存管");
        app.find("推荐项目");
        assertEquals("100000.00", text("my_balance"));
        assertEquals("2张 共60.00元", text("login_value"));
    }

    @Test
    public void homeTabListsThePastProjectsBelowTheRecommendedOnes() {
        app.start(MainActivity.class);
        // Two scrolls bring later rows into view so that further pages load, until the end marker
        // text appears.
        app.scroll(null, 3);
        app.scroll(null, 6);
        app.find("没有更多了");
        // a past (exited) project's row reads as a finished one, not as the recycled row's project
        View past = app.find("老城区停车场收益");
        // This climbs from the text to the row view directly under the RecyclerView, so
        // prj_percentage is read from that same row.
        while (!(past.getParent() instanceof RecyclerView)) {
            past = (View) past.getParent();
        }
        assertEquals("认购完成", ((TextView) past.findViewById(R.id.prj_percentage)).getText().toString());
        // Choosing row 5 opens the past project, as the detail's name confirms.
        app.choose(null, 5);
        assertEquals("老城区停车场收益", text("prj_name"));
    }

    @Test
    public void signedOutHomeTabHidesTheMoneyRow() {
        // This replaces the investor token stored in setUp.
        UserPrefs.setToken("");
        app.start(MainActivity.class);
        app.find("推荐项目");
        // The money row inside info_section is not shown without a session.
        assertFalse(app.find("info_section").findViewById(R.id.login_to_show_layout).isShown());
    }

    @Test
    public void projectDetailShowsItsInfoTabsAndShares() {
        openProject(101);
        assertEquals("城东商铺租金收益一期", text("prj_name"));
        assertEquals("立即认购", text("btn_buy"));
        // The detail has four info tabs.
        assertEquals(4, ((TabLayout) app.find("tab_layout")).getTabCount());
        app.tap("btn_read_protocol");
        app.find("btn_we_chat_friends");
    }

    @Test
    public void signedOutBuyLeadsToLogin() {
        UserPrefs.setToken("");
        openProject(101);
        app.tap("btn_buy");
        assertTrue(app.current() instanceof AppRunActivity);
    }

    @Test
    public void productSheetStartsAtTheProductsMinimumQuantity() {
        openProject(102);
        app.tap("btn_buy");
        // Product 102 starts at its minimum of 2, where subtract is disabled. 1000.00 for 2 gives
        // 500 per unit.
        assertEquals("2", text("num_input"));
        assertFalse(app.find("btn_subtract").isEnabled());
        assertEquals("合计：1000.00元", text("total_pay"));

        // the checkout keeps the quantity chosen above the minimum, and its own change reaches the cart
        app.tap("btn_add");
        app.tap("btn_add");
        app.tap("btn_buy");
        // Two adds give 4 units, and 4 × 500 = 2000.00 carries over to checkout; one more add
        // there makes 5 × 500 = 2500.00.
        assertEquals("2000.00元", text("actual_pay"));
        assertEquals("4", text("num_input"));
        app.tap("btn_add");
        assertEquals("2500.00元", text("actual_pay"));
    }

    @Test
    public void checkoutAppliesAndCancelsADiscountCode() {
        openCheckout("p101-b", 5);
        // 5 units of p101-b at 1000 each make 5000.00.
        assertEquals("5000.00元", text("actual_pay"));
        assertEquals("2张可用", text("hint_choose_coupon"));
        app.type("discount_code_input", "WELCOME20");
        app.tap("btn_use");
        // The code takes 20.00 off the total, and the second tap on btn_use removes it again.
        assertEquals("4980.00元", text("actual_pay"));
        app.tap("btn_use");
        assertEquals("5000.00元", text("actual_pay"));
    }

    @Test
    public void checkoutRefusesToPayMoreThanTheBalance() {
        // A new investor with a balance of 100 replaces the token, which is below this order's
        // total.
        UserPrefs.setToken(Sessions.investor(server, "13800000012", 100));
        openCheckout("p101-a", 1);
        app.tap("btn_pay");
        assertTrue(app.current() instanceof MiCheckOrderActivity);
        // Pay is refused on the checkout itself, which shows the balance message.
        app.find("存管余额不足");
    }

    @Test
    public void bankPageWithTheTradePasswordPaysTheOrderAndShowsTheResult() throws Exception {
        openCheckout("p101-a", 3);
        app.tap("btn_pay");
        // The trade password is entered on the bank page and the app is returned to, which opens
        // the result screen.
        returnFromBankPage(app, "password", "123456");
        assertTrue(app.current() instanceof InvestResultActivity);
        assertEquals("投资成功", text("invest_result_state"));
        assertEquals("分享领红包", text("btn_next"));

        app.choose("hot_prj_list", 0);
        app.tap("btn_buy_record");
        assertTrue(app.current() instanceof InvestNoteNewActivity);
        // The buy record of the first hot project lists the paid order.
        app.find("已支付");
    }
}
