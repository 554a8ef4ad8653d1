/*
 * List response wrapper; isSuccess is true only when code equals zero.
 */
package com.selretro.zyc.result

/**
 * @description 基础返回值
 */
class BaseListResult<T> {
    var code: Int = 0
    var msg: String? = ""
    var data: MutableList<T> = ArrayList()

    val isSuccess: Boolean get() = code == 0
}
