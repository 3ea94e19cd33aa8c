/*
 * Base fragment that reports page start and end to MobclickAgent using the concrete class name. It
 * also offers helpers shared by the app's fragments: color lookup, access to the hosting
 * BaseActivity, RxBus subscriptions keyed by class simple name, and a load-failure path that shows
 * a toast and closes the host activity.
 */
package com.fendabex.android.invest.ui.common.base.fragment;

import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.umeng.analytics.MobclickAgent;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.app.MiApplication;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.util.Logger;
import com.fendabex.android.invest.util.ToastUtils;

public class BaseFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same class-name key, so each visible period
        // forms one page session.
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    public int getColorCompat(@ColorRes int resId) {
        // Resolves the color through the application instance, so it works even when the fragment
        // is detached from its activity.
        return ContextCompat.getColor(MiApplication.getInstance(), resId);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    protected BaseActivity getBaseActivity() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            return (BaseActivity) getActivity();
        }
        return null;

    }

    public <T> void registerRxBus(Class<T> eventType, Consumer<T> action) {
        // Subscription errors are logged and otherwise swallowed, so the fragment survives a
        // failing event.
        Disposable disposable = RxBus.getInstance().subscribe(eventType, action, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                Logger.d(this.getClass().getName() + " registerRxBus", throwable.toString());
            }
        });
        // Keyed by simple class name, matching the key unregisterRxBus removes.
        RxBus.getInstance().addSubscription(this.getClass().getSimpleName(), disposable);
    }

    public void unregisterRxBus() {
        RxBus.getInstance().removeSubscription(this.getClass().getSimpleName());
    }

    public void onError2() {
        // Only acts while attached. It shows a short load-error toast, logs, and finishes the
        // whole host activity, not just this fragment.
        if (getActivity() != null) {
            ToastUtils.showShort(getString(R.string.load_error));
            Logger.d(getClass().getName(), getClass().getName() + " is onError");
            getActivity().finish();
        }
    }
}
