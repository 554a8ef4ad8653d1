/*
 * Generic result callback that delivers either a value of type T or an error message.
 */
package com.clinic.phone.base

/**
 * 通用结果回调
 */
interface ICallback<T> {
    fun onSuccess(data: T)
    fun onError(msg: String)
}
