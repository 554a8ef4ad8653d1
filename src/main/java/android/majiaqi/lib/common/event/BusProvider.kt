package android.majiaqi.lib.common.event

object BusProvider {
    @get:JvmName("lazyBus")
    val bus: RxBusImpl by lazy(LazyThreadSafetyMode.SYNCHRONIZED, { RxBusImpl.get() })

    fun getBus(): RxBusImpl = bus
}
