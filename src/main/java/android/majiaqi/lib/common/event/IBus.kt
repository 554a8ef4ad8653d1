package android.majiaqi.lib.common.event

/**
 * 事件支持接口
 */
interface IBus {
    /**
     * 事件接口
     */
    abstract class AbsEvent(){
        /**事件标签**/
        abstract fun getTag():Int
    }
    /**
     * 注册对象
     * @param object Any
     */
    fun register(`object`: Any)
    /**
     * 取消注册
     * @param object Any
     */
    fun unregister(`object`: Any)
    /**
     * 发送事件
     * @param event AbsEvent
     */
    fun  post(event:AbsEvent)
    /**
     * 发送粘性事件
     * @param event AbsEvent
     */
    fun  postSticky(event:AbsEvent)
}
