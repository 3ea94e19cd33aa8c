/*
 * Serves Retrofit service methods declared to return ApiObserver<T>, and get declines every other
 * return type. It builds the Observable<T> adapter through SyncCallAdapterFactory and wraps it.
 * Each adapted call becomes an ApiObserver whose subscribeActual forwards the observer to a fresh
 * Observable from that adapter, so the request runs once per subscription.
 */
package com.fendabex.android.invest.net.retrofit.adapter;

import com.fendabex.android.invest.network.ApiObserver;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.Observer;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * 把 Retrofit 的请求包装为 {@link ApiObserver}：订阅时执行请求，发出解析好的模型后结束；
 * 非 2xx 响应与网络异常交给订阅者的错误回调（请求见 {@link SyncCallAdapterFactory}）。
 */
public class RxCallAdapterFactory extends CallAdapter.Factory {

    public static RxCallAdapterFactory create() {
        return new RxCallAdapterFactory();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != ApiObserver.class) {
            return null;
        }
        // Retypes ApiObserver<T> as Observable<T>, taking T from the first type argument, so the
        // response type Retrofit parses stays the same. This requires the declared return type to
        // be parameterised.
        final CallAdapter<Object, Observable<?>> observable = (CallAdapter<Object, Observable<?>>) SyncCallAdapterFactory.create()
                .get(TypeToken.getParameterized(Observable.class, getParameterUpperBound(0, (ParameterizedType) returnType)).getType(),
                        annotations, retrofit);
        return new CallAdapter<Object, ApiObserver<?>>() {
            @Override
            public Type responseType() {
                return observable.responseType();
            }

            @Override
            public ApiObserver<?> adapt(final Call<Object> call) {
                return new ApiObserver() {
                    @Override
                    protected void subscribeActual(Observer observer) {
                        observable.adapt(call).subscribe(observer);
                    }
                };
            }
        };
    }
}
