/*
 * Records one recharge payment, and payModeName turns the payMode code into a label.
 */
package com.selretro.zyc.result.bean

class RechargeLog {
    var orderNo: String? = null
    var totalPrice: String? = null
    var payMode: String? = null //1 支付宝 2 微信
    var createTime: String? = null
    /**
     * A null or unknown code gives an empty string.
     */
    fun payModeName(): String {
        return when (payMode) {
            "1" -> "支付宝"
            "2" -> "微信"
            else -> ""
        }
    }
}
