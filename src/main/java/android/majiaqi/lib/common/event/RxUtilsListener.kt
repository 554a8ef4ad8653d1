package android.majiaqi.lib.common.event

/**
 * RxUtils回调监听
 */
interface RxUtilsListener<T> {
    /**
     * 执行结果回调
     * @param data T?
     */
    fun onResult(data: T?)
    /**
     * 出错
     * @param e Throwable
     */
    fun onError(e: Throwable)
}
