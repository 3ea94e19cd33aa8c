/*
 * Wraps an RxJava Observable of BaseModel results so a screen can subscribe with just success and
 * error callbacks, with an optional loading dialog shown and dismissed around the request. The
 * shorter subscribe overloads fill in defaults and funnel into the five-argument one. That method
 * builds the whole chain: the subscription, dialog display on the main thread, the
 * LoadingTransformer, main-thread delivery, and the converter tied to the activity.
 */
package com.fendabex.android.invest.network;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.LoadingTransformer;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.dialog.LoadingDialog;
import com.fendabex.android.invest.util.AutoDisposeUtils;

/**
 * 可订阅的API请求，订阅时可显示加载框.
 */
public abstract class ApiObserver<T extends BaseModel> extends Observable<T> {

    private Disposable disposable;

    /**
     * This field is shared per instance and set only when showLoading is true. Each guarded use
     * therefore also checks showLoading, so it never touches a dialog left over from an earlier
     * subscription.
     */
    private LoadingDialog loadingDialog;

    /**
     * This shortest form shows the loading dialog, uses a plain ErrorCallback and enables toast by
     * passing through the overloads below.
     */
    public void subscribe(@NonNull final FragmentActivity activity, SuccessCallback<T> callback) {
        subscribe(activity, true, callback);
    }

    public void subscribe(@NonNull final FragmentActivity activity, boolean showLoading, SuccessCallback<T> callback) {
        subscribe(activity, showLoading, callback, new ErrorCallback<Throwable>());
    }

    public void subscribe(@NonNull final FragmentActivity activity, boolean showLoading, SuccessCallback<T> callback, ErrorCallback<Throwable> errorCallback) {
        subscribe(activity, showLoading, true, callback, errorCallback);
    }

    /**
     * toast is only handed to the SuccessCallback constructor; its effect lives in that class.
     */
    public void subscribe(@NonNull final FragmentActivity activity, boolean showLoading, boolean toast, SuccessCallback<T> callback, final ErrorCallback<Throwable> errorCallback) {

        if (showLoading) {
            // A new dialog is made for each subscription. It is created before the chain is built
            // so the doOnSubscribe hook can show it.
            loadingDialog = new LoadingDialog();
        }

        // The subscription is set up on Schedulers.newThread(), and the doOnSubscribe hook below is
        // switched back to the main thread, because showing the dialog touches the
        // FragmentManager.
        disposable = this
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        if (showLoading && loadingDialog != null) {
                            loadingDialog.showLoading(activity.getSupportFragmentManager());
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(new LoadingTransformer<T>())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.<T>autoDisposable(activity))
                .subscribe(new SuccessCallback<T>(toast) {
                    @Override
                    public void onSuccess(T model) {
                        // The caller's callback runs before the dialog is dismissed, whereas the
                        // error path dismisses first and then notifies.
                        if (callback != null) {
                            callback.onSuccess(model);
                        }
                        if (showLoading && loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable error, int code) {
                        if (showLoading && loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (errorCallback != null) {
                            errorCallback.onError(error, code);
                        }
                    }
                });
    }
}
