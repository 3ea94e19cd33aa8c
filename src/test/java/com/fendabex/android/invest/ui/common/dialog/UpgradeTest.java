package com.fendabex.android.invest.ui.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.host.AppDriver;
import com.fendabex.android.invest.service.UpdateAppService;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import server.StubServer;

/**
 * The upgrade offer when the server announces a build above this one, and the start of the APK
 * download.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private static final String APK = "https://www.invest-platform.example/app/invest-326.apk";

    private StubServer server;
    private final AppDriver app = new AppDriver();

    /** The stand-in's seed with a newer build announced. */
    @Before
    public void setUp() throws Exception {
        String seed = new String(Files.readAllBytes(Paths.get("stubs", "server", "seed.json")), StandardCharsets.UTF_8)
                .replace("\"latestVersion\": \"3.2.5\"", "\"latestVersion\": \"3.2.6\"")
                .replace("\"innerVersion\": 325", "\"innerVersion\": 326")
                .replace("\"upgradePackUrl\": \"\"", "\"upgradePackUrl\": \"" + APK + "\"");
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.getBytes(StandardCharsets.UTF_8));
        server = new StubServer(Integer.getInteger("invest.test.port"), file).start();
        UserPrefs.setToken("");
        UserPrefs.setSkipVersionNo(0);
        AppConfig.upgradeDismissed = false;
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(application.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @After
    public void tearDown() {
        app.close();
        server.stop();
        UserPrefs.setSkipVersionNo(0);
        AppConfig.upgradeDismissed = false;
    }

    @Test
    public void aNewerBuildIsOfferedAndDownloadStartsTheDownloadService() {
        app.start(MainActivity.class);
        app.find("v3.2.6");
        app.tap("download_app");
        assertEquals("开始下载新版本...", ShadowToast.getTextOfLatestToast());
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!UpdateAppService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(APK, download.getStringExtra("fileUrl"));
    }

    @Test
    public void laterAnswersAddNoSecondOffer() {
        app.start(MainActivity.class);
        assertEquals(1, ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UpgradeDialogFragment).count());
    }

    @Test
    public void aSkippedBuildIsNotOfferedAgain() {
        app.start(MainActivity.class);
        app.tap("skip_version");
        assertEquals(326, UserPrefs.getSkipVersionNo());

        // the next run of the app
        AppConfig.upgradeDismissed = false;
        app.start(MainActivity.class);
        assertTrue(app.views().stream().noneMatch(v -> "skip_version".equals(AppDriver.idName(v))));
    }
}
