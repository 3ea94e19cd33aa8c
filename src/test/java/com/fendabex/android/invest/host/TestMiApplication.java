package com.fendabex.android.invest.host;

import com.fendabex.android.invest.app.MiApplication;
import com.fendabex.android.invest.rxbus.RxBus;
import com.liulishuo.filedownloader.util.FileDownloadProperties;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * The host's part: the app as each test (and the console) starts it. A device starts the app in a
 * new process; here every test shares one JVM, and the screens of earlier tests would stay
 * subscribed to the app's bus and answer this test's events (each push registration with a bind
 * request and a log upload). Their subscriptions are dropped before the app starts.
 * A device also runs the download library's service in a process of its own (":filedownloader"),
 * where its message flow is the service's alone; this JVM is one process, so the library runs in
 * the app's, as its process.non-separate setting has it.
 */
public class TestMiApplication extends MiApplication {

    @Override
    public void onCreate() {
        try {
            Field subscriptions = RxBus.class.getDeclaredField("subscriptions");
            subscriptions.setAccessible(true);
            for (Object screen : new ArrayList<>(((Map<?, ?>) subscriptions.get(RxBus.getInstance())).keySet())) {
                RxBus.getInstance().removeSubscription((String) screen);
            }
            super.onCreate();
            // after the app's setup of the library, which its settings need
            Field separate = FileDownloadProperties.class.getField("processNonSeparate");
            separate.setAccessible(true);
            separate.setBoolean(FileDownloadProperties.getImpl(), true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
