/*
 * Walks from the me tab into ChatActivity and asserts the status text the chat shows. setUp signs
 * a phone in on a fresh stub server and grants the storage permissions through Robolectric's
 * application shadow. tearDown clears AppConfig.sdkInitialized so that a later test does not find
 * the chat library marked ready. The second test initialises IMChatManager itself with the
 * schedule-entrances account and sets the flag before it starts the app.
 */
package com.fendabex.android.invest.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.util.UserPrefs;
import com.moor.imkf.IMChatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Sessions;
import server.StubServer;

/**
 * Online customer service from the "me" tab: the chat service's skill groups, then the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        UserPrefs.setToken(Sessions.signedIn(server, "13800000041"));
        // Granted before any screen starts, so the app's checks of these permissions find them
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        app.close();
        server.stop();
        AppConfig.sdkInitialized = false;
    }

    @Test
    public void aChosenSkillGroupOpensTheChat() {
        app.start(MainActivity.class);
        app.tap("r_btn_me");
        app.tap("tool_bar_right_image_btn_2");
        app.find("选择技能组");
        app.find("账户与银行卡");
        // Chooses entry 1 of investigate_list, the list shown after the skill-group title is
        // found.
        app.choose("investigate_list", 1);
        assertTrue(app.current() instanceof ChatActivity);
        // The status line is read once the chat screen is current, to show that a connection was
        // made.
        assertEquals("客服已接入，请描述您的问题", ((TextView) app.find("chat_status")).getText().toString());
        app.type("chat_input", "怎么绑定银行卡？");
        app.tap("chat_send");
        // The sent text shows up among the screen's views.
        app.find("怎么绑定银行卡？");
    }

    @Test
    public void aChosenScheduleEntranceOpensTheChat() {
        // connected to the chat service's account that routes by schedule, told to no earlier screen
        IMChatManager.getInstance().setOnInitListener(null);
        // Only the application and the account name are passed; the other arguments are null.
        IMChatManager.getInstance().init(RuntimeEnvironment.getApplication(), null, "schedule-entrances", null, null);
        // Set by hand because the app did not run this init itself; tearDown clears it.
        AppConfig.sdkInitialized = true;
        app.start(MainActivity.class);
        app.tap("r_btn_me");
        app.tap("tool_bar_right_image_btn_2");
        app.choose("investigate_list", 1);
        assertTrue(app.current() instanceof ChatActivity);
        assertEquals("客服已接入，请描述您的问题", ((TextView) app.find("chat_status")).getText().toString());
    }
}
