package com.selretro.zyc.result

/**
 * @description 基础返回值
 */
class BaseListResult<T> {
    var code: Int = 0
    var msg: String? = ""
    var data: MutableList<T> = ArrayList()

    val isSuccess: Boolean @JvmName("success") get() = code == 0

    fun isSuccess(): Boolean {
        return code == 0
    }
}
