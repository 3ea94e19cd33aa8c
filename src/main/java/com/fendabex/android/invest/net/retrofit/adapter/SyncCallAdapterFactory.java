/*
 * Claims only service methods that return Observable and hands them unchanged to Retrofit's RxJava
 * 2 adapter factory. For other types it returns null, so Retrofit asks the next factory.
 */
package com.fendabex.android.invest.net.retrofit.adapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 把 Retrofit 的请求包装为 {@link Observable}：订阅时在当前线程同步执行请求（如下载文件），
 * 发出响应体后结束；非 2xx 响应以 {@link HttpException} 结束。
 * 交给 Retrofit 的 RxJava 2 适配器：取消订阅即取消请求，其后的失败不再抛出。
 */
public class SyncCallAdapterFactory extends CallAdapter.Factory {

    public static SyncCallAdapterFactory create() {
        return new SyncCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Observable.class) {
            return null;
        }
        // A new RxJava2CallAdapterFactory is made on each get. Created without a scheduler, it
        // runs each call on the subscribing thread.
        return RxJava2CallAdapterFactory.create().get(returnType, annotations, retrofit);
    }
}
