package com.fendabex.android.invest.ui.manager;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.ui.common.activity.CommonFragmentActivity;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import server.Sessions;
import server.StubServer;

/**
 * The repayment list of a customer with one paid monthly-interest order, down to one project's
 * and one order's repayments, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RepaymentTest {

    private static final String PROJECT = "城东商铺租金收益一期";

    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        String token = Sessions.signedIn(server, "13800000023");
        UserPrefs.setToken(token);
        Sessions.order(server, token, "p101-a", 2, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View view : app.views()) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void repaymentListLeadsToTheProjectsAndTheOrdersRepayments() {
        // as the repayment plan's list button starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity.class);
        intent.putExtra("page_name", 300);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeEnvironment.getApplication().startActivity(intent);
        app.idle();
        LocalDate first = LocalDate.now().plusMonths(1);
        assertTrue(texts().toString(), texts().contains(first.getMonthValue() + "月" + first.getDayOfMonth() + "号"));

        app.tap(PROJECT);
        assertTrue(app.current() instanceof ProjectRepaymentNewActivity);
        assertTrue(texts().toString(), texts().contains("6个月份额"));

        app.tap("repayment_project_tv_name");
        assertTrue(app.current() instanceof RepaymentOrderNewActivity);
        assertTrue(texts().toString(), texts().contains(PROJECT));
    }
}
