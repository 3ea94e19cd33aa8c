/*
 * Opens the mine tab of MainActivity for an investor made by Sessions.investor with 5000 and two
 * units of p101-a. It then checks the figures on the tab and on the asset, earnings and monthly
 * record screens reached from it. setUp starts a fresh StubServer, stores the token and turns the
 * show-assets preference on, so every test begins on an unmasked mine tab. tearDown closes the
 * driver before stopping the server. The text helper reads a view found by id name as a TextView.
 */
package com.fendabex.android.invest.ui.mine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.ui.common.activity.CommonFragmentActivity;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.ui.mine.activity.AssetActivity;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Sessions;
import server.StubServer;

/**
 * The mine tab and what it opens about money: the customer's figures, the assets overview and
 * earnings, the floating amount list, fixed assets and balance records by month. The customer
 * deposited 5000 and paid 2000 for two shares of a six-month product of a project still raising.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        UserPrefs.setToken(Sessions.investor(server, "13800000011", 5000, "p101-a", 2));
        // This is set on every run because the preference lasts between tests and
        // hidingAssetsMasksTheFigures turns it off.
        UserPrefs.setShowAssets(true);
        app.start(MainActivity.class);
        app.tap("r_btn_me");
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
    public void mineTabShowsTheCustomersFigures() {
        assertEquals("5000.00", text("total_asset"));
        assertEquals("200积分", text("points"));
        // The balance is the 5000 deposit less the 2000 paid, giving 3000.00, while total assets
        // read 5000.00.
        assertEquals("3000.00", text("balance"));
    }

    @Test
    public void hidingAssetsMasksTheFigures() {
        // The toggle masks both figures and also writes the choice to UserPrefs.
        app.tap("btn_show_or_hide_assets");
        assertEquals("****", text("total_asset"));
        assertEquals("****", text("balance"));
        assertEquals(false, UserPrefs.isShowAssets());
    }

    @Test
    public void longPressOnInviteFriendsCopiesTheInviteCode() {
        app.find("btn_invite_friends").performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.current().getSystemService(Context.CLIPBOARD_SERVICE);
        // The code view carries the 邀请码： prefix, which is not copied; the clip holds the bare
        // code.
        assertEquals(text("invitation_code"), "邀请码：" + clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void assetsOverviewShowsAmountsToComeAndBalance() {
        app.tap("btn_total_asset");
        assertTrue(app.current() instanceof AssetActivity);
        assertEquals("2067.98", text("tvWaitMoney"));
        // The asset screen shows the same 3000.00 balance as the mine tab.
        assertEquals("3000.00", text("tvBankMoney"));
    }

    @Test
    public void totalRevenueOpensEarnings() {
        app.tap("btn_total_revenue");
        assertTrue(app.current() instanceof AssetActivity);
        // tvInvest holds the 2000 paid for the shares, and tvPay the 5000 paid in.
        assertEquals("2000.00", text("tvInvest"));
        assertEquals("5000.00", text("tvPay"));
    }

    @Test
    public void floatingAmountListsTheOrderOfTheRaisingProject() {
        app.tap("btn_total_asset");
        app.tap("floatTotalMoney");
        assertTrue(app.current() instanceof CommonFragmentActivity);
        // The raising project's name must appear in the floating amount list.
        app.find("城东商铺租金收益一期");
    }

    @Test
    public void fixedAssetsOfThisMonthShowTheInvestment() {
        app.tap("btn_total_asset");
        app.tap("rlWait");
        assertTrue(app.current() instanceof CommonFragmentActivity);
        // The row names the project with its six-month product, and the amount is the 2000 paid.
        app.find("城东商铺租金收益一期 6个月份额");
        app.find("+2000.00");
    }

    @Test
    public void balanceRecordsOfThisMonthShowDepositAndInvestment() {
        app.tap("btn_total_asset");
        app.tap("llGoBank");
        assertTrue(app.current() instanceof CommonFragmentActivity);
        app.find("+5000.00");
        // Both movements of this month: the 5000 deposit in and the 2000 for the shares out.
        app.find("-2000.00");
    }

    @Test
    public void balanceRecordsOfAnEarlierMonthAreEmpty() {
        app.tap("btn_total_asset");
        app.tap("llGoBank");
        app.tap("time_choose");
        NumberPicker months = (NumberPicker) app.find("time_picker");
        // Steps the month picker back by one. The displayed value at the new index is the label
        // time_label must show after confirm.
        months.setValue(months.getValue() - 1);
        String earlier = months.getDisplayedValues()[months.getValue()];
        app.tap("confirm");
        assertEquals(earlier, text("time_label"));
        // The earlier month has no records, so the empty message shows.
        app.find("本月暂无交易记录");
    }
}
