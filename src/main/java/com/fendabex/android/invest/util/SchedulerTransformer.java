package com.fendabex.android.invest.util;

/**
 * 处理 RxJava onSubscribeOn 和 observeOn 所在线程
 */
public class SchedulerTransformer<T> implements c.a.w<T, T> {

    /**
     * Reuse one instance for all streams; it keeps no state.
     */
    @Override
    public c.a.v<T> a(c.a.r<T> upstream) {
        return upstream.b(c.a.h.a_2.b()).a(c.a.a.b.a_2.a());
    }
}
