/*
 * Returns the upstream Observable itself, so applying it with compose leaves emissions, errors and
 * completion exactly as they were.
 */
package com.fendabex.android.invest.network.rx.callback;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * 加载框与订阅者之间的一环：数据与错误原样传递给下游。
 */
public class LoadingTransformer<T> implements ObservableTransformer<T, T> {

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream;
    }
}
