/*
 * Stands in for RxBus (com.blankj.rxbus): events go to the subscribers whose Callback's type
 * argument the event's class matches, on the main thread. The latest sticky event of each class is
 * kept and replayed to later sticky subscribers. unregister disposes every subscription of a
 * subscriber.
 */
package com.blankj.rxbus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RxBus {

    public abstract static class Callback<T> {
        public abstract void onEvent(T t);
    }

    private static final RxBus DEFAULT = new RxBus();

    private final Subject<Object> events = PublishSubject.create().toSerialized();
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();
    private final Map<Object, CompositeDisposable> subscriptions = new HashMap<>();

    private RxBus() {
    }

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        events.onNext(event);
    }

    public void postSticky(Object event) {
        stickyEvents.put(event.getClass(), event);
        events.onNext(event);
    }

    public <T> void subscribe(Object subscriber, Callback<T> callback) {
        subscribe(subscriber, callback, false);
    }

    public <T> void subscribeSticky(Object subscriber, Callback<T> callback) {
        subscribe(subscriber, callback, true);
    }

    private <T> void subscribe(Object subscriber, Callback<T> callback, boolean sticky) {
        // The event class is the type argument of the callback's anonymous subclass, e.g. OrderEvent
        // for object : Callback<OrderEvent>().
        Type type = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type instanceof ParameterizedType) type = ((ParameterizedType) type).getRawType();
        @SuppressWarnings("unchecked")
        Class<T> eventClass = (Class<T>) type;
        Observable<T> source = events.ofType(eventClass);
        Object last = stickyEvents.get(eventClass);
        if (sticky && last != null) source = source.startWith(eventClass.cast(last));
        CompositeDisposable disposables;
        synchronized (subscriptions) {
            disposables = subscriptions.get(subscriber);
            if (disposables == null) subscriptions.put(subscriber, disposables = new CompositeDisposable());
        }
        disposables.add(source.observeOn(AndroidSchedulers.mainThread()).subscribe(callback::onEvent));
    }

    public void unregister(Object subscriber) {
        CompositeDisposable disposables;
        synchronized (subscriptions) {
            disposables = subscriptions.remove(subscriber);
        }
        if (disposables != null) disposables.dispose();
    }
}
