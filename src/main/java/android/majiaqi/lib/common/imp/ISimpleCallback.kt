/*
 * One-method callback that receives a result.
 */
package android.majiaqi.lib.common.imp

fun interface ISimpleCallback<T> {
    fun result(data: T)
}
