package com.fendabex.android.invest.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.fendabex.android.invest.api.HomepageApis;
import com.fendabex.android.invest.model.AdvertisementsModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A service of api/ called through ApiClient and ApiObserver.subscribe against a local server,
 * the one that the invest.server setting of the build points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiObserverTest {

    private final MockWebServer server = new MockWebServer();
    private FragmentActivity activity;
    private AdvertisementsModel received;
    private Throwable error;
    private int errorCode = -1;

    @Before
    public void setUp() throws Exception {
        server.start(Integer.getInteger("invest.test.port"));
        ApiClient.setHttpsEnabled(false);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void callAdvertisements(String body) throws Exception {
        server.enqueue(new MockResponse().setBody(body));
        HomepageApis.getHomepageService()
                .getAdvertisements(Collections.<String, Object>singletonMap("type", 1))
                .subscribe(activity, false, new SuccessCallback<AdvertisementsModel>(false) {
                    @Override
                    public void onSuccess(AdvertisementsModel model) {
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
        UserPrefs.setToken("t-1");
        callAdvertisements("{\"meta\":{\"code\":200},\"data\":{\"count\":1,"
                + "\"advertisements\":[{\"id\":7,\"pictureUrl\":\"/a.png\",\"displayTime\":2}]}}");

        assertNull(error);
        assertEquals(7, received.data.advertisements.get(0).id);
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/api/homepage/advertisements", request.getPath());
        assertEquals("t-1", request.getHeader("Token"));
        String json = request.getBody().readUtf8();
        assertTrue(json, json.contains("\"type\":\"1\"") && json.contains("\"Signature\""));
    }

    @Test
    public void errorMetaReachesErrorCallbackWithTheServerMessage() throws Exception {
        callAdvertisements("{\"meta\":{\"code\":400,\"message\":\"余额不足\",\"errorList\":[\"请充值\"]}}");

        assertNull(received);
        assertTrue(error instanceof ApiException);
        assertEquals("余额不足 请充值 ", error.getMessage());
    }

    @Test
    public void expiredTokenReachesErrorCallbackWith401() throws Exception {
        callAdvertisements("{\"meta\":{\"code\":401,\"message\":\"登录已失效\"}}");

        assertNull(received);
        assertEquals(401, errorCode);
    }
}
