/*
 * RxJava transformer that runs upstream work on the io scheduler and delivers results on the
 * Android main thread. Apply it with compose().
 */
package com.fendabex.android.invest.util;

/**
 * 处理 RxJava onSubscribeOn 和 observeOn 所在线程
 */
public class SchedulerTransformer<T> implements io.reactivex.ObservableTransformer<T, T> {

    @Override
    public io.reactivex.ObservableSource<T> apply(io.reactivex.Observable<T> upstream) {
        return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }
}
