/*
 * Network settings shared by all requests: an optional provider that may take over error
 * handling (see XSubscriber), and the thread switch for a request.
 */
package android.majiaqi.lib.network.client

import io.reactivex.FlowableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object XClient {
    var commonProvider: NetProvider? = null

    /** Runs the request on an IO thread and delivers on the main thread. */
    fun <T> getScheduler(): FlowableTransformer<T, T> =
        FlowableTransformer { it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()) }
}

interface NetProvider {
    /** Returns true when it has handled the error, so the subscriber's onFail is not called. */
    fun handleError(error: NetError): Boolean
}
