/*
 * Cash log entry whose statusName maps status codes 0, 1 and 2 to pending, approved and rejected
 * labels.
 */
package com.selretro.zyc.result.bean

class CashLog {
    var totalPrice: String? = null
    var createTime: String? = null
    var reciprocalAccount: String? = null //转账账号
    var remark: String? = null  //备注
    var status: String? = null

    /**
     * Any other value, including null, yields an empty string.
     */
    val statusName: String
        get() = when (status) {
            "0" -> "审核中"
            "1" -> "已同意"
            "2" -> "已拒绝"
            else -> ""
        }
}
