/*
 * Base activity that makes every screen listen for a fixed set of app-wide local broadcasts, so
 * that one sent action can close all screens or unwind back to MainActivity. onCreate registers a
 * LocalActionReceiver for six actions taken from AppConfig.accessor, and onDestroy unregisters it.
 * Between those calls the receiver holds the activity and either finishes it or, when the activity
 * is MainActivity, switches its tab. The class also reports resume and pause to MobclickAgent and
 * offers RxBus subscription helpers. Those helpers file their subscriptions under the concrete
 * class's simple name.
 */
package com.fendabex.android.invest.ui.common.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.umeng.analytics.MobclickAgent;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.app.MiApplication;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.util.Logger;
import com.fendabex.android.invest.util.StringUtils;

public abstract class UnderlyingBaseActivity extends AppCompatActivity {
    /**
     * Set in onCreate and kept until onDestroy. It is the same instance in both calls, so
     * unregistering removes exactly what was registered.
     */
    private LocalActionReceiver receiver;

    /**
     * Hands out the app object through getMiApplication, so callers get the MiApplication instance
     * instead of a plain Context.
     */
    @Override
    public Context getApplicationContext() {
        return getMiApplication();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass registers for all six actions. A single broadcast therefore reaches every
        // activity that has been created and not yet destroyed, including ones lower in the back
        // stack.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.accessor.getShutDownFlag());
        filter.addAction(AppConfig.accessor.getBackToMainFlag());
        filter.addAction(AppConfig.accessor.getBackToMainTabMiFlag());
        filter.addAction(AppConfig.accessor.getBackToMainTabMarketFlag());
        filter.addAction(AppConfig.accessor.getBackToMainTabManagerFlag());
        filter.addAction(AppConfig.accessor.getBackToMainTabMyCenterFlag());
        receiver = new LocalActionReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so each resume/pause cycle is reported
        // once per visible period.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate never reached the registration before the
        // activity was destroyed.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the newest intent and not the
        // one that first created the activity.
        setIntent(intent);
    }

    public MiApplication getMiApplication() {
        // Calls super here because the overridden getApplicationContext calls this method, and
        // calling it would recurse forever.
        return (MiApplication) super.getApplicationContext();
    }

    public <T> void registerRxBus(Class<T> eventType, Consumer<T> action) {
        // Errors from the event stream are only logged, so a failing event does not crash the
        // subscriber.
        Disposable disposable = RxBus.getInstance().subscribe(eventType, action, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                Logger.d(this.getClass().getName() + " registerRxBus", throwable.toString());
            }
        });
        // The subscription is keyed by the simple class name, and unregisterRxBus removes by that
        // same key. Two live instances of one activity class therefore share one key.
        RxBus.getInstance().addSubscription(this.getClass().getSimpleName(), disposable);
    }

    public void unregisterRxBus() {
        RxBus.getInstance().removeSubscription(this.getClass().getSimpleName());
    }

    /**
     * Static nested class with an explicit activity field, so the receiver keeps no hidden
     * outer-instance reference; the field is the only link to the activity.
     */
    private static class LocalActionReceiver extends BroadcastReceiver {
        UnderlyingBaseActivity activity;

        private LocalActionReceiver(UnderlyingBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both guards return early with a log line and never throw, so a malformed broadcast
            // is ignored.
            if (intent == null) {
                Logger.d("UnderlyingBaseActivity", "receiver gets null intent");
                return;
            }
            if (activity == null) {
                Logger.d("UnderlyingBaseActivity", "receiver gets null context");
                return;
            }
            // Shutdown finishes every registered activity, MainActivity included. The isFinishing
            // check avoids finishing twice when several broadcasts arrive close together.
            if (StringUtils.isEqual(intent.getAction(), AppConfig.accessor.getShutDownFlag())) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            } else if (StringUtils.isEqual(intent.getAction(), AppConfig.accessor.getBackToMainFlag())
                    && !(activity instanceof MainActivity)) {
                // Back-to-main finishes only non-main activities, so MainActivity stays as the
                // screen left underneath. In MainActivity this action has no effect.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            } else if (StringUtils.isEqual(intent.getAction(), AppConfig.accessor.getBackToMainTabMiFlag())) {
                // Each tab action has two halves: MainActivity switches to the tab, and every
                // other activity finishes itself. Together they leave the user on MainActivity
                // showing the requested tab.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).selectTab(R.id.r_btn_mi);
                } else {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            } else if (StringUtils.isEqual(intent.getAction(), AppConfig.accessor.getBackToMainTabMarketFlag())) {
                // The market tab is selected with check set to true and a type of -1.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).selectTabAndCheck(R.id.r_btn_market, true, -1);
                } else {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            } else if (StringUtils.isEqual(intent.getAction(), AppConfig.accessor.getBackToMainTabManagerFlag())) {
                if (activity instanceof MainActivity) {
                    Bundle extras = intent.getExtras();
                    // The type defaults to -1 when the intent has no extras or lacks the key. For
                    // example, broadcastSwitchManager sends -1 explicitly, and a bare intent also
                    // ends up with -1.
                    int type = -1;
                    if (extras != null) {
                        type = extras.getInt(IntentHelper.getTypeIdName(), -1);
                    }
                    ((MainActivity) activity).selectTabAndCheck(R.id.r_btn_manager, true, type);
                } else {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            } else if (StringUtils.isEqual(intent.getAction(), AppConfig.accessor.getBackToMainTabMyCenterFlag())) {
                // Same pattern for the personal-center tab: select it in MainActivity, finish
                // everywhere else.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).selectTab(R.id.r_btn_me);
                } else {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        }
    }
}
