/*
 * Callback for adapter rows: a resource id, the row's data and its position.
 */
package com.selretro.zyc.base

interface AdapterListener<in T> {
    fun  callback(resId:Int,data:T,position:Int)
}
