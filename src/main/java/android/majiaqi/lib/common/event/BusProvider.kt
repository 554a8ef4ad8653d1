/*
 * Hands out one shared RxBusImpl, created lazily under a lock on first request.
 */
package android.majiaqi.lib.common.event

object BusProvider {
    private val instance: RxBusImpl by lazy(LazyThreadSafetyMode.SYNCHRONIZED, { RxBusImpl.get() })
    fun getBus(): RxBusImpl = instance
}
