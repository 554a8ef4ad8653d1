/*
 * Supplies RxJava transformers that subscribe on a new thread and deliver results on the Android
 * main thread. It also builds an observable that releases list elements one at a time, spaced by a
 * fixed number of seconds.
 */
package android.majiaqi.lib.common.event

import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

object RxUtils {

    fun <T> applyFlowableScheduler(): FlowableTransformer<T, T> {
        return FlowableTransformer { upstream -> upstream.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()) }//process in new thread and back to UI thread
    }

    fun <T> applyObservableScheduler(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream -> upstream.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()) }
    }

    /**
     * Behaves the same as applyFlowableScheduler.
     */
    fun <T> applySchedulers(): FlowableTransformer<T, T> {
        return FlowableTransformer { observable -> observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()) }
    }

    /**
     * Ticks once per second after a one-second delay, with an empty onNext; the caller owns the
     * returned Disposable.
     */
    private fun interval(): Disposable {
        return Flowable.interval(1, 1, java.util.concurrent.TimeUnit.SECONDS).doOnNext {  }.subscribe()
    }

    //按timer秒的间隔依次发射集合中的元素
    fun <T> interval(timer: Long, data: List<T>): Observable<T> {
        val observable = Observable.fromIterable(data)
        // The first tick comes after timer seconds, not at subscription.
        val observable2 = Observable.interval(timer, java.util.concurrent.TimeUnit.SECONDS)// 每隔timer秒
        // zip pairs the nth element with the nth tick and keeps only the element. With timer = 2
        // and three items, they arrive about 2, 4 and 6 seconds after subscription, and then the
        // stream completes. An empty list completes without emitting.
        return Observable.zip<T, Long, T>(observable, observable2, BiFunction { t, _ -> t })
    }
}
