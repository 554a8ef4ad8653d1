/*
 * Adapts the IBus contract onto the default RxBus: posting, sticky posting, unregistering and
 * typed subscriptions are all forwarded to RxBus.getDefault(). One instance lives in a nested
 * holder object and is reached through get().
 */
package android.majiaqi.lib.common.event

import com.blankj.rxbus.RxBus

class RxBusImpl private constructor() : IBus  {
    /**
     * Does nothing, so an object only receives events after calling subscribe or subscribeSticky.
     */
    override fun register(`object`: Any) {
        //暂不实现
    }

    override fun unregister(`object`: Any) {
        RxBus.getDefault().unregister(`object`)
    }

    override fun post(event: IBus.AbsEvent) {
        RxBus.getDefault().post(event)
    }

    override fun postSticky(event: IBus.AbsEvent) {
        RxBus.getDefault().postSticky(event)
    }
    fun <T : IBus.AbsEvent>subscribe(subscriber: Any, callback: RxBus.Callback<T>){
        RxBus.getDefault().subscribe(subscriber,callback)
    }
    fun <T : IBus.AbsEvent>subscribeSticky(subscriber: Any, callback: RxBus.Callback<T>){
        RxBus.getDefault().subscribeSticky(subscriber,callback)
    }
    /**
     * Kotlin objects are initialized on first access, so the instance is built when get() first
     * runs.
     */
    private object  Holder{
        val instance= RxBusImpl()
    }

    companion object {
        fun get():RxBusImpl{
            return Holder.instance
        }
    }
}
