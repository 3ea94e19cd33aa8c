/*
 * Each test gets a new StubServer and a signed-in customer with two orders placed through
 * Sessions.order, one for p101-a passed true and one for p102-a passed false. The manager tab of
 * MainActivity is open before each test starts. Tests read what the tab's project list and order
 * list show, and delete, expand, page and transfer orders. The first helpers search fragment
 * managers depth first, child managers included, because the lists sit in nested fragments. texts
 * and collect gather the text of visible views, and tapIn and views click only inside one
 * fragment's visible views. @Config sets a screen of 360 by 1600 dp.
 */
package com.fendabex.android.invest.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.ui.common.activity.CheckProtocolActivity;
import com.fendabex.android.invest.ui.common.activity.CommonFragmentActivity;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.ui.manager.submit.SubmitTransferActivity;
import com.fendabex.android.invest.ui.mine.activity.PayAuthorizationActivity;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import server.Sessions;
import server.StubServer;

/**
 * The manager tab of a signed-in customer who holds a paid order of one project and an unpaid
 * order of another, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ManagerTest {

    private static final String PAID_PROJECT = "城东商铺租金收益一期";
    private static final String UNPAID_PROJECT = "湖畔公寓物业收益";

    private StubServer server;
    private String token;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        // The token is kept in a field because some tests add more orders with it after setUp.
        token = Sessions.signedIn(server, "13800000021");
        UserPrefs.setToken(token);
        Sessions.order(server, token, "p101-a", 2, true);
        Sessions.order(server, token, "p102-a", 1, false);
        app.start(MainActivity.class);
        app.tap("r_btn_manager");
    }

    @After
    public void tearDown() {
        app.close();
        server.stop();
    }

    /** The first fragment of this class under the current activity (the "all" list of its tab). */
    private <T extends Fragment> T first(Class<T> type) {
        // The search starts from the current activity's support FragmentManager.
        return first(((FragmentActivity) app.current()).getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T first(FragmentManager manager, Class<T> type) {
        // Fragments are checked in getFragments order, so when several match, the first added one
        // wins. The method returns null when none matches anywhere.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            // Each fragment's children are searched before its next sibling.
            T found = first(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Texts shown in a fragment's view. */
    private static List<String> texts(Fragment fragment) {
        List<String> texts = new ArrayList<>();
        collect(fragment.getView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE, whether INVISIBLE or GONE, is skipped along with its whole
        // subtree, so hidden rows and pages give no text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses of TextView, such as buttons and edit texts, count too.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void managerTabListsTheCustomersProjectAndOrders() {
        List<String> projects = texts(first(MgrPrjFragment.class));
        assertTrue(projects.toString(), projects.contains(PAID_PROJECT));
        // The project list shows the project with the paid order but not the one whose order is
        // unpaid.
        assertFalse(projects.contains(UNPAID_PROJECT));
        // the six-month term from today still to run
        assertTrue(projects.toString(), projects.contains("剩余 " + ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.now().plusMonths(6)) + "天"));

        // The order list is reached by tapping its tab's text.
        app.tap("订单");
        List<String> orders = texts(first(MgrOrderFragment.class));
        assertTrue(orders.toString(), orders.contains(PAID_PROJECT));
        assertTrue(orders.contains(UNPAID_PROJECT));
        assertTrue(orders.contains("待支付"));
        // paid for a project still raising: listed, and named, as 认购中
        assertTrue(orders.toString(), orders.contains("认购中"));
    }

    @Test
    public void deletingTheUnpaidOrderRemovesItFromTheListAndTheServer() {
        app.tap("订单");
        // The fragment is kept so that the same list can be read again after the delete and the
        // refresh.
        MgrOrderFragment all = first(MgrOrderFragment.class);
        app.tap("btn_delete_order");
        app.tap("确定");

        // The row disappears right after the confirmation, before any reload.
        assertFalse(texts(all).toString(), texts(all).contains(UNPAID_PROJECT));

        // pulled down again, the list comes from the server without the deleted order
        all.refresh();
        app.idle();
        List<String> orders = texts(all);
        assertFalse(orders.toString(), orders.contains(UNPAID_PROJECT));
        assertTrue(orders.contains(PAID_PROJECT));
    }

    /** Taps the view with this id name in a fragment's view, as on screen. */
    private void tapIn(Fragment fragment, String idName) {
        // Only the given fragment's visible views are searched, so a view with the same id name in
        // another list on the screen is not hit.
        for (View view : views(fragment.getView(), new ArrayList<>())) {
            if (idName.equals(AppDriver.idName(view))) {
                view.performClick();
                app.idle();
                return;
            }
        }
        // A missing view fails the test here instead of silently clicking nothing.
        throw new IllegalArgumentException("not in " + fragment + ": " + idName);
    }

    private static List<View> views(View view, List<View> views) {
        // Views are added in pre-order, and an invisible view's subtree is left out entirely.
        if (view.getVisibility() == View.VISIBLE) {
            views.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views(((ViewGroup) view).getChildAt(i), views);
                }
            }
        }
        return views;
    }

    @Test
    public void expandedProjectShowsItsOrdersAndDeletesTheUnpaidOne() {
        // A third order, on p101-b and passed false, puts a second order under the same project.
        // As the delete below shows, the label 12个月份额 is this order's.
        Sessions.order(server, token, "p101-b", 1, false);
        MgrPrjFragment projects = first(MgrPrjFragment.class);
        tapIn(projects, "btn_expand_det");
        assertTrue(texts(projects).toString(), texts(projects).contains("12个月份额"));
        assertTrue(texts(projects).contains("6个月份额"));

        // The first delete button in the expanded project belongs to the added order, which is the
        // one that disappears.
        tapIn(projects, "btn_delete_order");
        app.tap("确定");
        assertFalse(texts(projects).contains("12个月份额"));
        assertTrue(texts(projects).contains("6个月份额"));
    }

    @Test
    public void projectWithMoreOrdersThanAPageListsThemAllOnItsOwnScreen() {
        for (int i = 0; i < 10; i++) {
            // With these ten, the project holds eleven orders, counting the paid one from setUp.
            Sessions.order(server, token, "p101-b", 1, false);
        }
        MgrPrjFragment projects = first(MgrPrjFragment.class);
        tapIn(projects, "btn_expand_det");
        tapIn(projects, "load_more");
        // load_more opens CommonFragmentActivity, which hosts MoreOrdersFragment with the
        // project's orders.
        assertTrue(app.current() instanceof CommonFragmentActivity);
        List<String> orders = texts(first(MoreOrdersFragment.class));
        assertTrue(orders.toString(), orders.contains("12个月份额"));
    }

    @Test
    public void transferOfAPaidOrderWithoutFeeAuthorisationLeadsToAuthorising() {
        app.tap("订单");
        app.tap("btn_transfer");
        assertTrue(app.current() instanceof SubmitTransferActivity);
        assertEquals(PAID_PROJECT, ((TextView) app.find("prj_name")).getText().toString());

        // Unlike TransferTest, setUp records no fee authorisation here, so submitting leads to the
        // 去授权 prompt.
        app.type("price_edit_text", "1000");
        app.type("copies_edit_text", "1");
        app.tap("btn_calculate");
        app.tap("check_protocol");
        app.tap("btn_submit");
        app.tap("去授权");
        assertTrue(app.current() instanceof PayAuthorizationActivity);
    }

    @Test
    public void transferAgreementOpensAsAPdf() {
        app.tap("订单");
        app.tap("btn_transfer");
        app.tap("btn_check_protocol");
        // The failure message names the current activity if another screen opened instead.
        assertTrue(String.valueOf(app.current()), app.current() instanceof CheckProtocolActivity);
        // The title counts the agreement's pages, here one of one.
        assertEquals("阅读协议（1/1）", ((TextView) app.find("center_title")).getText().toString());
    }
}
