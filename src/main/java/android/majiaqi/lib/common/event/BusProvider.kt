package android.majiaqi.lib.common.event

object BusProvider {
    val bus: RxBusImpl by lazy(LazyThreadSafetyMode.SYNCHRONIZED, { RxBusImpl.get() })
}
