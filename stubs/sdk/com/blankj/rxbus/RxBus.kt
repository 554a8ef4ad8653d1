/*
 * Stands in for RxBus (com.blankj.rxbus): events go to the subscribers whose Callback's type
 * argument the event's class matches, on the main thread. The latest sticky event of each class is
 * kept and replayed to later sticky subscribers. unregister disposes every subscription of a
 * subscriber.
 */
package com.blankj.rxbus

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.lang.reflect.ParameterizedType
import java.util.concurrent.ConcurrentHashMap

class RxBus private constructor() {

    abstract class Callback<T> {
        abstract fun onEvent(t: T)
    }

    private val events = PublishSubject.create<Any>().toSerialized()
    private val stickyEvents = ConcurrentHashMap<Class<*>, Any>()
    private val subscriptions = HashMap<Any, CompositeDisposable>()

    fun post(event: Any) {
        events.onNext(event)
    }

    fun postSticky(event: Any) {
        stickyEvents[event.javaClass] = event
        events.onNext(event)
    }

    fun <T> subscribe(subscriber: Any, callback: Callback<T>) = subscribe(subscriber, callback, false)

    fun <T> subscribeSticky(subscriber: Any, callback: Callback<T>) = subscribe(subscriber, callback, true)

    private fun <T> subscribe(subscriber: Any, callback: Callback<T>, sticky: Boolean) {
        // The event class is the type argument of the callback's anonymous subclass, e.g. OrderEvent
        // for object : Callback<OrderEvent>().
        var type = (callback.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        if (type is ParameterizedType) type = type.rawType
        @Suppress("UNCHECKED_CAST")
        val eventClass = type as Class<T>
        var source: Observable<T> = events.ofType(eventClass)
        val last = stickyEvents[eventClass]
        if (sticky && last != null) source = source.startWith(eventClass.cast(last)!!)
        val disposable = source.observeOn(AndroidSchedulers.mainThread()).subscribe { callback.onEvent(it) }
        synchronized(subscriptions) { subscriptions.getOrPut(subscriber) { CompositeDisposable() }.add(disposable) }
    }

    fun unregister(subscriber: Any) {
        synchronized(subscriptions) { subscriptions.remove(subscriber) }?.dispose()
    }

    companion object {
        private val DEFAULT = RxBus()

        @JvmStatic
        fun getDefault(): RxBus = DEFAULT
    }
}
