/*
 * Single-item response wrapper; data may still be null when isSuccess is true.
 */
package com.selretro.zyc.result

/**
 * @description 基础返回值
 */
class BaseTResult<T> {
    var code: Int = 0
    var data: T? = null
    var msg: String? = ""

    val isSuccess: Boolean get() = code == 0
}
