/*
 * Callback carrying a resource id and one data value, without a position.
 */
package com.selretro.zyc.base

/**
 * 回掉接口
 */
interface BaseViewCallback<in T> {
    fun callback(resId: Int,data:T)
}
