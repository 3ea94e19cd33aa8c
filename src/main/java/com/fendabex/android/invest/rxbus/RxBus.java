/*
 * Provides one process-wide event bus. post pushes any object into a serialized PublishSubject,
 * and each subscribe call filters that stream by class and delivers matches on the Android main
 * thread. Disposables returned by subscribe can be grouped under a string key with addSubscription
 * and disposed together with removeSubscription.
 */
package com.fendabex.android.invest.rxbus;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 事件总线：任意对象都可作为事件发送，订阅者按事件类型接收，并在主线程回调。
 * 订阅可按名称登记，之后按同一名称一并取消。
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    /**
     * Serialized so post may be called from several threads at once; as a PublishSubject it keeps
     * no events, so a subscriber sees only events posted after it subscribed.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    private final Map<String, CompositeDisposable> subscriptions = new HashMap<>();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Disposable subscribe(Class<T> eventType, Consumer<T> onNext) {
        return events(eventType).subscribe(onNext);
    }

    /**
     * Without an onError consumer, an error reaching the subscriber goes to RxJava's global error
     * handler instead.
     */
    public <T> Disposable subscribe(Class<T> eventType, Consumer<T> onNext, Consumer<Throwable> onError) {
        return events(eventType).subscribe(onNext, onError);
    }

    private <T> Observable<T> events(Class<T> eventType) {
        // ofType matches by instance check, so subscribing to a supertype also receives events of
        // its subclasses.
        return bus.ofType(eventType).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Synchronized because the HashMap is not thread-safe; a key already present reuses its group.
     */
    public synchronized void addSubscription(String key, Disposable disposable) {
        CompositeDisposable disposables = subscriptions.get(key);
        if (disposables == null) {
            disposables = new CompositeDisposable();
            subscriptions.put(key, disposables);
        }
        disposables.add(disposable);
    }

    public synchronized void removeSubscription(String key) {
        // Removing the key before disposing means a later add under the same key starts a fresh
        // group, instead of joining a disposed CompositeDisposable that would dispose it at once.
        CompositeDisposable disposables = subscriptions.remove(key);
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
