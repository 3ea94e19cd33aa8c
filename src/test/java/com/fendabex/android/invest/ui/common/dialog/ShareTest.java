/*
 * Drives the app through AppDriver as a user would. It starts MainActivity, opens a project detail
 * screen for id 101 over it and taps btn_share_qq on the share sheet. The result is read from the
 * toasts that Robolectric recorded and from the views left on screen. setUp signs a phone in on a
 * fresh stub server and stores its token; tearDown closes the driver before it stops the server.
 */
package com.fendabex.android.invest.ui.common.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.ui.mi.det.MiPrjDetActivity;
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
 * Sharing a project from its detail screen through the share sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        UserPrefs.setToken(Sessions.signedIn(server, "13800000051"));
    }

    @After
    public void tearDown() {
        app.close();
        server.stop();
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals the given string
     * exactly. A null view is neither a TextView nor a ViewGroup, so it gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The QQ stand-in has no QQ app to share through, so the share ends as failed. */
    @Test
    public void aProjectSharedToQqWithoutQqTellsTheShareFailed() {
        app.start(MainActivity.class);
        app.current().startActivity(new Intent(app.current(), MiPrjDetActivity.class)
                .putExtra(IntentHelper.getKeyIdName(), 101));
        // Lets the detail screen started above come up before its buttons are tapped.
        app.idle();
        app.tap("btn_read_protocol");
        app.tap("btn_share_qq");
        // Toasts are matched by the text in their views rather than by getTextOfLatestToast, so a
        // toast that carries its text only in its own view is still found.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(toast -> shows(toast.getView(), "分享失败")));
        // No view with the id btn_share_qq remains, so the share sheet has closed.
        assertTrue(app.views().stream().noneMatch(v -> "btn_share_qq".equals(AppDriver.idName(v))));
    }
}
