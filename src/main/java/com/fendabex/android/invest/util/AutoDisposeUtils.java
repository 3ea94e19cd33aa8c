/*
 * Gives an AutoDispose converter scoped to a LifecycleOwner, so any stream that uses it is
 * disposed as that lifecycle ends.
 */
package com.fendabex.android.invest.util;

public class AutoDisposeUtils {

    public static <T> com.uber.autodispose.AutoDisposeConverter<T> autoDisposable(android.arch.lifecycle.LifecycleOwner lifecycle) {
        return com.uber.autodispose.AutoDispose.autoDisposable(
                com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(lifecycle));
    }
}
