/*
 * Initialises the image loader, push, analytics and download libraries in onCreate, and publishes
 * itself through a static field for code that has no Context. It installs an uncaught-exception
 * handler that writes the stack trace to the log table, opens the crash screen and kills the
 * process, then starts the log upload service. Lifecycle callbacks keep ActivityStack in step with
 * created and destroyed activities, count started ones for isForeground, and hand BaseActivity
 * resumes and stops to GestureLockManager.
 */
package com.fendabex.android.invest.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.fendabex.android.invest.db.AbstractAppDbHelper;
import com.fendabex.android.invest.db.entity.LogEntity;
import com.fendabex.android.invest.service.LogScanService;
import com.fendabex.android.invest.ui.common.activity.CrashHandleActivity;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.commonsdk.UMConfigure;

import cn.jpush.android.api.JPushInterface;
import okhttp3.OkHttpClient;

/**
 * The application: sets up the libraries the app uses and tracks whether it is in the foreground.
 */
public class MiApplication extends Application {

    private static MiApplication instance;

    /**
     * Activities started and not yet stopped.
     */
    private int startedActivities;

    public static MiApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first in onCreate so that the libraries and the handler below can reach the
        // application through getInstance and getContext. Before this line both return null.
        instance = this;
        ImageLoader.init(this, new OkHttpClient());
        JPushInterface.init(this);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        FileDownloader.setup(this);
        UserSessionManager.getInstance().refreshPushState();
        // 未捕获的异常：存入日志表（LogScanService 下次启动后上传），显示出错页面后结束进程
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                throwable.printStackTrace();
                AbstractAppDbHelper.getInstance(MiApplication.this).getLogDao()
                        .insertLog(new LogEntity(0, Log.getStackTraceString(throwable)));
                // NEW_TASK is needed to start an activity from the application context, and
                // CLEAR_TASK clears the task it starts in so the crash screen stands alone.
                startActivity(new Intent(MiApplication.this, CrashHandleActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                // The log row is inserted synchronously before this call, since nothing on this
                // thread runs after killProcess.
                Process.killProcess(Process.myPid());
            }
        });
        startService(new Intent(this, LogScanService.class));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityStack.instance.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof BaseActivity) {
                    GestureLockManager.getInstance().checkGestureLock(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The next activity starts before the previous one stops, so moving between
                // screens does not drop the count to 0. Only leaving every screen makes
                // isForeground false.
                startedActivities--;
                if (activity instanceof BaseActivity) {
                    GestureLockManager.getInstance().onAppPaused(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStack.instance.remove(activity);
            }
        });
    }

    public boolean isForeground() {
        return startedActivities > 0;
    }
}
