package com.fendabex.android.invest.net.retrofit.adapter;

import com.fendabex.android.invest.network.ApiObserver;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observer;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * 把 Retrofit 的请求包装为 {@link ApiObserver}：订阅时执行请求，发出解析好的模型后结束；
 * 非 2xx 响应与网络异常交给订阅者的错误回调。
 */
public class RxCallAdapterFactory extends CallAdapter.Factory {

    public static RxCallAdapterFactory create() {
        return new RxCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != ApiObserver.class) {
            return null;
        }
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<Object, ApiObserver<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public ApiObserver<?> adapt(final Call<Object> call) {
                return new ApiObserver() {
                    @Override
                    protected void subscribeActual(Observer observer) {
                        SyncCallAdapterFactory.execute(call).subscribe(observer);
                    }
                };
            }
        };
    }
}
