/*
 * Drives the settings screen of a signed-in customer and the screens it opens through AppDriver,
 * against a StubServer started for each test on the port in the invest.test.port system property.
 * setUp signs PHONE in on that server and stores the returned token in UserPrefs, so each test
 * begins logged in. tearDown stops the server and clears the gesture lock that UserPrefs keeps.
 * The password-reset and phone-change tests share verifyPhoneFrom. Every SMS code is read back
 * from the server with Sessions.lastCode rather than received as a message.
 */
package com.fendabex.android.invest.ui.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.widget.TextView;

import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.ui.common.activity.CommonFragmentActivity;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.Sessions;
import server.StubServer;

/**
 * The settings hub of a signed-in customer and the pages it opens, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * The signed-in customer's login phone, which settings show masked.
     */
    private static final String PHONE = "13800000003";

    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // The server is started before Sessions.signedIn is called on it, and the token that call
        // returns becomes the app's session.
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        UserPrefs.setToken(Sessions.signedIn(server, PHONE));
    }

    @After
    public void tearDown() {
        server.stop();
        // UserPrefs outlives the test: no gesture lock is left for the next app start
        UserPrefs.setGesturePassword("");
        UserPrefs.setGestureEnable(false);
    }

    /** Opens UpdatePhoneActivity from a settings row and passes its SMS check of the login phone. */
    private void verifyPhoneFrom(String row) {
        app.start(SettingActivity.class);
        app.tap(row);
        // Fails at once if the row opened another screen, so the taps below never act on the wrong
        // page.
        assertTrue(app.current() instanceof UpdatePhoneActivity);
        app.tap("send_code");
        // The code is read only after send_code is tapped, so the code typed is the one the page
        // just requested.
        app.type("code", Sessions.lastCode(server, PHONE));
        app.tap("btn_next");
    }

    @Test
    public void logoutFromSettingsOpenedOnTheMineTab() {
        app.start(MainActivity.class);
        // the market tab of the app closed before hears the next login no more
        app.tap("r_btn_market");
        // After the restart, the market tab visited above belongs to the earlier MainActivity, not
        // to the one tapped below.
        app.restart(MainActivity.class);
        app.tap("r_btn_me");
        app.tap("avatar");
        assertTrue(app.current() instanceof SettingActivity);
        app.tap("btn_log_out");
        // Confirms the logout dialog; the token is checked empty and MainActivity on top only
        // after this.
        app.tap("确定");

        assertTrue(UserPrefs.getToken().isEmpty());
        assertTrue(app.current() instanceof MainActivity);

        app.tap("r_btn_me");
        app.type("phone_num_input", PHONE);
        app.tap("btn_next");
        app.type("password_value", "abc12345");
        app.tap("btn_login");
        // This login takes both the password and an SMS code, read back from the server as in
        // verifyPhoneFrom.
        app.type("verify_code", Sessions.lastCode(server, PHONE));
        app.tap("enter");
        // logged in without a crash, which would have ended the process
        assertTrue(app.current() instanceof CertificationNameActivity);
        // ShadowProcess records a kill of this process, so a crash that ended the process fails
        // the test even without an exception reaching it.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void settingsShowTheMaskedPhoneAndTheHotLineOpensTheDialer() {
        app.start(SettingActivity.class);
        // The mask keeps the first three and last four digits: 13800000003 becomes 138****0003.
        assertEquals("138****0003", ((TextView) app.find("phone_number")).getText().toString());

        app.find("customer_hot_line").performClick();
        // Robolectric does not launch the dialer; getNextStartedActivity returns the intent the
        // click asked to start, which is checked for ACTION_DIAL and a tel: URI.
        Intent dial = shadowOf(app.current()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getData().toString().startsWith("tel:"));
    }

    @Test
    public void aboutPageShowsTheVersion() {
        app.start(SettingActivity.class);
        app.tap("about_mi");

        assertTrue(app.current() instanceof AboutAppActivity);
        // Only the prefix is compared, so the check holds whatever the build's version name is.
        assertTrue(((TextView) app.find("version_name")).getText().toString().startsWith("当前版本：V"));
    }

    @Test
    public void gestureOptionsSwitchTheGestureLock() {
        // A saved gesture password gives the options screen a lock to switch. The starting flag is
        // recorded, so the test only needs it to flip, whatever its first value.
        UserPrefs.setGesturePassword("0124");
        boolean enabled = UserPrefs.isGestureEnable();
        app.start(SettingActivity.class);
        app.tap("gesture_set_layout");
        assertTrue(app.current() instanceof CommonFragmentActivity);
        app.tap("open_gesture");

        assertNotEquals(enabled, UserPrefs.isGestureEnable());
    }

    @Test
    public void resetLoginPasswordAfterTheSmsCheck() {
        verifyPhoneFrom("reset_login_password");
        app.type("password", "xyz98765");
        app.type("confirm_password", "xyz98765");
        app.tap("submit");

        // once the server takes the password the page steps back; a refused one stays with its message
        assertTrue(app.views().stream().noneMatch(view -> "submit".equals(AppDriver.idName(view))));
    }

    @Test
    public void changeLoginPhoneVerifiesTheOldThenSetsTheNew() {
        // The new phone needs its own SMS code, read back for newPhone, after the old phone passed
        // its check in verifyPhoneFrom.
        String newPhone = "13900000004";
        verifyPhoneFrom("phone_number");
        app.type("new_phone", newPhone);
        app.tap("send_code");
        app.type("code", Sessions.lastCode(server, newPhone));
        app.tap("change");
        // Dismisses the notice after the change; settings must stay open and show the new number
        // masked, 13900000004 as 139****0004.
        app.tap("我知道了");

        assertTrue(app.current() instanceof SettingActivity);
        assertFalse(app.current().isFinishing());
        assertEquals("139****0004", ((TextView) app.find("phone_number")).getText().toString());
    }

    @Test
    public void avatarPickedFromTheAlbumIsUploaded() throws Exception {
        // Camera and storage permissions are granted up front so the portrait pick is not held at
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        app.start(SettingActivity.class);
        app.tap("info");
        assertTrue(app.current() instanceof PersonInfoActivity);
        app.tap("portrait_layout");
        app.choose(null, 1);

        // the album hands back a picture
        File picture = File.createTempFile("avatar", ".jpg");
        // Any few bytes will do here: the test checks the upload and its toast, not the picture.
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        Intent pick = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Robolectric runs no album. receiveResult delivers RESULT_OK with the file's URI to the
        // activity, as if its ACTION_PICK request had returned.
        shadowOf(app.current()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Runs the queued work so the upload and its toast finish before the assertion.
        app.idle();

        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        // the next upload fails, as the server can't be reached: the loading dialog goes down
        server.stop();
        app.tap("portrait_layout");
        app.choose(null, 1);
        shadowOf(app.current()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        app.idle();
        // With the server stopped, the upload fails; a single window root shows the loading dialog
        // was closed, not left on screen.
        assertEquals(1, app.roots().size());
    }
}
