/*
 * Sets up a signed-in customer with a p101-a order passed 3 and true, and a fee authorisation
 * through Sessions.authorized, then walks the manager-side screens. These are the project detail
 * and the gear detail, picking an order and submitting its transfer, cancelling that transfer, a
 * price the server refuses, and the repayment lists. Screens that the app opens by intent are
 * started with launch, which adds the id extra under IntentHelper's key and FLAG_ACTIVITY_NEW_TASK
 * and then idles. startDetail reaches MgrPrjDetActivity from the first row of the manager tab's
 * project list.
 */
package com.fendabex.android.invest.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.model.TransferApplyModel;
import com.fendabex.android.invest.ui.common.activity.CommonFragmentActivity;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.ui.manager.detail.MgrPrjDetActivity;
import com.fendabex.android.invest.ui.manager.submit.SubmitTransferActivity;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import server.Sessions;
import server.StubServer;

/**
 * An invested project on the manager side, its holdings, its repayments and transferring shares
 * of its paid monthly-interest order, against the server stand-in; the customer has authorised
 * the depository fees.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    private static final String PROJECT = "城东商铺租金收益一期";

    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        String token = Sessions.signedIn(server, "13800000022");
        UserPrefs.setToken(token);
        Sessions.order(server, token, "p101-a", 3, true);
        // Recording the authorisation is what lets submit reach the result screen here, unlike the
        // authorisation prompt in ManagerTest.
        Sessions.authorized(server, token, 1000);
    }

    @After
    public void tearDown() {
        app.close();
        server.stop();
    }

    /** Starts an activity with the intent its caller builds, as the app would. */
    private void launch(Class<?> type, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // IntentHelper.getKeyIdName is the extra key the started screen reads its id from.
        intent.putExtra(IntentHelper.getKeyIdName(), id);
        launch(intent);
    }

    private void launch(Intent intent) {
        // Starting an activity from the application Context rather than from an activity requires
        // FLAG_ACTIVITY_NEW_TASK on Android.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeEnvironment.getApplication().startActivity(intent);
        app.idle();
    }

    /** The project's detail, from its row in the manager tab's first list, the projects. */
    private void startDetail() {
        app.start(MainActivity.class);
        app.tap("r_btn_manager");
        app.choose(null, 0);
        assertTrue(app.current() instanceof MgrPrjDetActivity);
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Only the TextViews among the driver's views are read, in the driver's order.
        for (View view : app.views()) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    private String text(String idName) {
        return ((TextView) app.find(idName)).getText().toString();
    }

    /** Price, count, calculation, the protocol and submit, on the transfer screen. */
    private void submit(String price, String count) {
        app.type("price_edit_text", price);
        app.type("copies_edit_text", count);
        app.tap("btn_calculate");
        app.tap("check_protocol");
        app.tap("btn_submit");
    }

    @Test
    public void projectDetailShowsTheHoldingAndItsDetail() {
        startDetail();
        assertEquals(PROJECT, text("prj_name"));

        app.choose("invest_level_info_list", 0);
        assertTrue(app.current() instanceof GearDetailActivity);
        assertEquals(PROJECT, text("prj_name"));
    }

    @Test
    public void transferOfPickedSharesIsSubmittedAndCanBeCancelled() {
        startDetail();
        app.tap("btn_transfer");
        assertTrue(app.current() instanceof PickGearActivity);
        // Tapping radio_layout picks the order; without it next step stays on the picker, as a
        // test below shows.
        app.tap("radio_layout");
        app.tap("btn_next_step");
        assertTrue(app.current() instanceof SubmitTransferActivity);
        assertEquals(PROJECT, text("prj_name"));

        submit("1000", "2");
        assertTrue(app.current() instanceof TransferSubmitResultActivity);
        // The result screen gets the TransferApplyModel as a Serializable inside a bundle extra,
        // and IntentHelper.getDataIdName is both the extra's key and the key inside the bundle.
        TransferApplyModel apply = (TransferApplyModel) app.current().getIntent()
                .getBundleExtra(IntentHelper.getDataIdName()).getSerializable(IntentHelper.getDataIdName());
        // The applied count matches the 2 shares submitted.
        assertEquals(2, apply.transferCount);

        launch(CancelTransferActivity.class, apply.id);
        // The cancel screen is opened with the application's id and shows its share count, 2.
        assertEquals("2", text("copies_edit_text"));
        app.tap("btn_cancel");
        app.tap("确定");
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPriceOutsideTheSuggestedRangeIsRefused() {
        startDetail();
        app.tap("btn_transfer");
        app.tap("radio_layout");
        app.tap("btn_next_step");

        // 1000 passes in the test above and 1500 is refused, so the server's suggested range
        // contains 1000 but not 1500.
        submit("1500", "1");
        assertTrue(app.current() instanceof SubmitTransferActivity);
        // Only the start of the toast is fixed; the rest of the message is not checked.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("转让价格需要在建议区间内"));
    }

    @Test
    public void nextStepWithoutAPickedOrderStaysOnThePicker() {
        startDetail();
        app.tap("btn_transfer");
        app.tap("btn_next_step");
        // Without a picked order, next step does not leave the picker.
        assertTrue(app.current() instanceof PickGearActivity);
    }

    @Test
    public void repaymentListLeadsToTheProjectsAndTheOrdersRepayments() {
        // as the repayment plan's list button starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class);
        intent.putExtra("page_name", 300);
        launch(intent);
        // The first repayment is shown one month after today, without zero padding. plusMonths
        // clamps to the end of the month, so the 31st followed by a 30-day month gives the 30th.
        LocalDate first = LocalDate.now().plusMonths(1);
        assertTrue(texts().toString(), texts().contains(first.getMonthValue() + "月" + first.getDayOfMonth() + "号"));

        // The project row is tapped by its name text.
        app.tap(PROJECT);
        assertTrue(app.current() instanceof ProjectRepaymentNewActivity);
        assertTrue(texts().toString(), texts().contains("6个月份额"));

        // Tapping the project's name in its repayment view opens the repayments of its orders.
        app.tap("repayment_project_tv_name");
        assertTrue(app.current() instanceof RepaymentOrderNewActivity);
        assertTrue(texts().toString(), texts().contains(PROJECT));
    }
}
