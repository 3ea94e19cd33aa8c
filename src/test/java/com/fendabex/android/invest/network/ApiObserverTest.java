/*
 * Drives api services end to end. Each test starts a StubServer on the port given by the
 * invest.test.port system property and builds a FragmentActivity as the screen that requests are
 * tied to. It then hands an ApiObserver to call, which subscribes with callbacks that only record
 * the parsed model, the error and its code into fields. The answer arrives off the main thread, so
 * call polls while running the main looper, and the assertions read the fields once a callback has
 * run or the wait has run out. The last test swaps the server for a raw socket so that it can hold
 * an answer open while its screen is destroyed.
 */
package com.fendabex.android.invest.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.fendabex.android.invest.api.CustomerApis;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.MyCenterModel;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Sessions;
import server.StubServer;

/**
 * Services of api/ called through ApiClient and ApiObserver.subscribe against the server stand-in
 * on the port that the invest.server setting names.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiObserverTest {

    private StubServer server;
    private FragmentActivity activity;
    /**
     * JUnit builds a new instance for each test, so received and error start null in every test,
     * and errorCode starts at -1 until an error callback sets it.
     */
    private BaseModel received;
    private Throwable error;
    private int errorCode = -1;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, stopped in tearDown, so the port is free again for the
        // next test or for the raw socket in the last one.
        server = new StubServer(Integer.getInteger("invest.test.port")).start();
        // setup() takes the activity to its resumed state; it is the screen that call subscribes
        // every request with.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits at most 100 rounds of 20 ms, about 2 s, and runs the main looper's queued tasks after
     * each sleep so that results posted to the main thread get delivered. It returns as soon as
     * either field is set; on a timeout both fields stay null and the caller's assertions fail on
     * them.
     */
    private <T extends BaseModel> void call(ApiObserver<T> observer) throws Exception {
        observer.subscribe(activity, false, new SuccessCallback<T>(false) {
            @Override
            public void onSuccess(T model) {
                received = model;
            }
        }, new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable e, int code) {
                error = e;
                errorCode = code;
            }
        });
        for (int i = 0; i < 100 && received == null && error == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void successReachesOnSuccessWithTheParsedModel() throws Exception {
        UserPrefs.setToken(Sessions.signedIn(server, "13800000002"));
        call(CustomerApis.getCustomerService().getHome());

        assertNull(error);
        assertTrue(received instanceof MyCenterModel);
        assertEquals(200, received.meta.code);
    }

    @Test
    public void errorMetaReachesErrorCallbackWithTheServerMessage() throws Exception {
        // The account exists on the server before the login, so the refusal asserted below comes
        // from the wrong password.
        Sessions.signedIn(server, "13800000003");
        Map<String, Object> params = new HashMap<>();
        params.put("mobilephone", "13800000003");
        params.put("password", "1234wrong");
        call(CustomerApis.getCustomerServiceNoCache().login(params));

        assertNull(received);
        assertTrue(error instanceof ApiException);
        // The expected text keeps a trailing space, and assertEquals compares it exactly.
        assertEquals("手机号或密码错误 ", error.getMessage());
    }

    @Test
    public void expiredTokenReachesErrorCallbackWith401() throws Exception {
        // The server has not issued this token, so the 401 here is the status code passed as
        // ErrorCallback's code argument.
        UserPrefs.setToken("expired");
        call(CustomerApis.getCustomerService().getHome());

        assertNull(received);
        assertEquals(401, errorCode);
    }

    @Test
    public void requestThatOutlivesItsScreenRaisesNoErrorAfterIt() throws Exception {
        List<Throwable> undelivered = new ArrayList<>();
        // Errors that RxJava cannot deliver to any subscriber go to this handler instead of the
        // default path, which lets the final assertion see them.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        // A screen of its own, so destroying it leaves the activity built in setUp alone.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Stopped to free the port for the socket bound below.
        server.stop();
        // a server that answers slowly, so that the screen closes while the request waits
        try (ServerSocket slow = new ServerSocket()) {
            // Reuse lets the bind succeed while the closed server's socket may still hold the
            // port. The 5 s timeout makes accept throw SocketTimeoutException, an IOException,
            // which the inner catch absorbs when no request comes.
            slow.setReuseAddress(true);
            slow.setSoTimeout(5000);
            slow.bind(new InetSocketAddress("127.0.0.1", Integer.getInteger("invest.test.port")));
            UserPrefs.setToken("any");
            CustomerApis.getCustomerService().getHome().subscribe(screen.get(), false, new SuccessCallback<MyCenterModel>(false) {
                @Override
                public void onSuccess(MyCenterModel model) {
                }
            });
            // Runs the work that subscribe posted to the main thread, so the request is sent
            // before accept waits for it.
            shadowOf(Looper.getMainLooper()).idle();
            try (Socket request = slow.accept()) {
                // The screen is destroyed after the request arrives and before any body is sent,
                // so the answer comes only after its screen is gone.
                screen.pause().stop().destroy();
                OutputStream answer = request.getOutputStream();
                // The headers promise a two-byte body, but the body follows 200 ms later, which
                // keeps the call open across the destroy.
                answer.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                answer.flush();
                Thread.sleep(200);
                answer.write("{}".getBytes(StandardCharsets.UTF_8));
                answer.flush();
            } catch (IOException closedByTheApp) {
                // the request was cancelled with its screen
            }
            // Gives any late error time to reach the handler before the handler is removed.
            Thread.sleep(500);
        } finally {
            // Restores the default so that later tests in this JVM do not report into this list.
            RxJavaPlugins.setErrorHandler(null);
        }
        // Compared with an empty list rather than checked with isEmpty, so a failure prints the
        // errors that were collected.
        assertEquals(new ArrayList<Throwable>(), undelivered);
    }
}
