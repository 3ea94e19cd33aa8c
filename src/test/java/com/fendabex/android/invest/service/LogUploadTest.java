/*
 * Checks both ends of the error-log path: an uncaught exception is written to the app's log store,
 * and LogScanService sends the stored rows to the stub server and deletes them. setUp starts the
 * server, clears the token and empties the store, which the database helper hands out through
 * getInstance and which outlives each test. Only the upload test builds the service, and tearDown
 * destroys it when one exists.
 */
package com.fendabex.android.invest.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.fendabex.android.invest.db.AbstractAppDbHelper;
import com.fendabex.android.invest.db.LogDao;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.StubServer;

/**
 * The log upload service: error logs waiting in the log store go to the server and leave the store.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    private StubServer server;
    private ServiceController<LogScanService> service;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        UserPrefs.setToken("");
        // the store outlives a test in this JVM, and the crash handler stores what other tests' threads throw
        LogDao logs = AbstractAppDbHelper.getInstance(RuntimeEnvironment.getApplication()).getLogDao();
        logs.deleteLogs(logs.getAllLogs());
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    @Test
    public void aCrashIsStoredForTheUpload() {
        // Calls whatever default handler is installed, directly on this thread, so the crash is
        // recorded without any thread having to die.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("crash in OrderDetActivity"));
        LogDao logs = AbstractAppDbHelper.getInstance(RuntimeEnvironment.getApplication()).getLogDao();
        assertEquals(1, logs.getLogCount());
        assertTrue(logs.getAllLogs().get(0).getLog().contains("crash in OrderDetActivity"));
    }

    @Test
    public void storedLogsAreUploadedAndLeaveTheStore() throws InterruptedException {
        AbstractAppDbHelper store = AbstractAppDbHelper.getInstance(RuntimeEnvironment.getApplication());
        ContentValues row = new ContentValues();
        row.put("log", "{\"message\":\"NullPointerException in OrderDetActivity\"}");
        // The row goes straight into the log table, around LogDao, so the upload is tested apart
        // from how the crash handler writes logs.
        store.getWritableDatabase().insert("log", null, row);
        LogDao logs = store.getLogDao();
        assertEquals(1, logs.getLogCount());

        service = Robolectric.buildService(LogScanService.class).create();
        // the service looks every 10 seconds
        long end = System.currentTimeMillis() + 25000;
        // Stops early once the count reaches 0; running the main looper lets the work that the
        // service posts there run between the sleeps.
        while (logs.getLogCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
        assertEquals(0, logs.getLogCount());
    }
}
