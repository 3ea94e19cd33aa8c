/*
 * Runs the upgrade offer against a stub server started from an edited copy of
 * stubs/server/seed.json. The copy raises the announced build from 3.2.5 (inner 325) to 3.2.6
 * (inner 326) and gives APK as the package path. setUp and tearDown both zero the skipped-version
 * setting and the upgradeDismissed flag, because either would carry over between tests in one JVM.
 * The download test taps through the offer, then polls AppDriver for intents sent outside the app
 * until an install VIEW appears, and checks the toasts and the downloaded file's content.
 */
package com.fendabex.android.invest.ui.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.host.ShadowTextlessToast;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.StubServer;

/**
 * The upgrade offer when the server announces a build above this one, the download of its package
 * from the server and the install.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private static final String APK = "/download/invest.apk";

    private StubServer server;
    private final AppDriver app = new AppDriver();

    /** The stand-in's seed with a newer build announced. */
    @Before
    public void setUp() throws Exception {
        // Each replace needs the seed's exact text, spacing included; where the text differs,
        // replace leaves the seed unchanged and no newer build is announced.
        String seed = new String(Files.readAllBytes(Paths.get("stubs", "server", "seed.json")), StandardCharsets.UTF_8)
                .replace("\"latestVersion\": \"3.2.5\"", "\"latestVersion\": \"3.2.6\"")
                .replace("\"innerVersion\": 325", "\"innerVersion\": 326")
                .replace("\"upgradePackUrl\": \"\"", "\"upgradePackUrl\": \"" + APK + "\"");
        // A temporary copy, so the seed on disk stays unchanged for other tests.
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.getBytes(StandardCharsets.UTF_8));
        server = new StubServer(Integer.getInteger("invest.test.port"), file).start();
        UserPrefs.setToken("");
        // Both are reset so that an earlier test's skip or dismissal cannot hide the offer.
        UserPrefs.setSkipVersionNo(0);
        AppConfig.upgradeDismissed = false;
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        app.close();
        server.stop();
        UserPrefs.setSkipVersionNo(0);
        AppConfig.upgradeDismissed = false;
        // the installer's address came from FileProvider, which keeps this test's folders for the JVM's later tests
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** As a user: download, allow installs on the device's setting page, then the installer opens once with the package. */
    @Test
    public void aNewerBuildIsDownloadedFromTheServerAndOpenedInTheInstallerOnce() throws Exception {
        app.answerAsUser();
        // Drops toasts left by earlier work, so the list asserted below holds only this test's
        // two.
        ShadowTextlessToast.takeShown();
        app.start(MainActivity.class);
        app.find("v3.2.6");
        app.tap("download_app");
        app.tap("确定");
        List<String> outside = new ArrayList<>();
        // Polls for up to 20 s, every 50 ms. Each round runs pending work and drains the intents
        // sent outside the app, and the loop stops once any of them contains VIEW.
        for (long end = System.currentTimeMillis() + 20000; !String.join("\n", outside).contains("VIEW")
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            app.runOn();
            outside.addAll(app.takeOutside());
        }
        // One more idle and drain picks up anything queued after the VIEW, so a second install
        // intent would be counted.
        app.idle();
        outside.addAll(app.takeOutside());
        assertEquals(Arrays.asList("开始下载新版本...", "下载完成"), ShadowTextlessToast.takeShown());
        // Exactly one VIEW with a content URI under the fileProvider authority's download path and
        // the package MIME type; \S+ matches any file name.
        assertEquals(1, outside.stream().filter(s -> s.matches("android.intent.action.VIEW "
                + "content://com.fendabex.android.invest.fileProvider/download/\\S+ application/vnd.android.package-archive")).count());
        File[] downloaded = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
        // Only the first listed file is read; its text must be the body the server gives for the
        // package.
        assertEquals("invest 3.2.6", new String(Files.readAllBytes(downloaded[0].toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void laterAnswersAddNoSecondOffer() {
        app.start(MainActivity.class);
        // Counting fragments, rather than only checking that one exists, catches a second offer
        // added by a later answer.
        assertEquals(1, ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UpgradeDialogFragment).count());
    }

    @Test
    public void aSkippedBuildIsNotOfferedAgain() {
        app.start(MainActivity.class);
        app.tap("skip_version");
        // 326 is the innerVersion that the edited seed announces.
        assertEquals(326, UserPrefs.getSkipVersionNo());

        // the next run of the app
        AppConfig.upgradeDismissed = false;
        // With upgradeDismissed reset as on a fresh run, only the stored skip number can keep the
        // offer away now.
        app.start(MainActivity.class);
        assertTrue(app.views().stream().noneMatch(v -> "skip_version".equals(AppDriver.idName(v))));
    }
}
