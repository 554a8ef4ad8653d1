/*
 * Stands in for the Android part of RxLifecycle (rxlifecycle-android / -components, built on the
 * old support library): the AndroidX lifecycle events of an activity or fragment, handed to the
 * served RxLifecycle core, which ends a bound stream at the event matching the one it was bound in.
 */
package com.trello.rxlifecycle2.components.support

import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.OutsideLifecycleException
import com.trello.rxlifecycle2.RxLifecycle
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject

internal class LifecycleEvents(owner: LifecycleOwner) {
    private val events = BehaviorSubject.create<Event>()

    init {
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event -> events.onNext(event) })
    }

    fun <T> bind(): LifecycleTransformer<T> = RxLifecycle.bind(events, Function { event ->
        when (event) {
            Event.ON_CREATE -> Event.ON_DESTROY
            Event.ON_START -> Event.ON_STOP
            Event.ON_RESUME -> Event.ON_PAUSE
            Event.ON_PAUSE -> Event.ON_STOP
            Event.ON_STOP -> Event.ON_DESTROY
            else -> throw OutsideLifecycleException("Cannot bind to lifecycle after $event")
        }
    })
}
