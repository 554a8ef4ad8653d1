/*
 * Holds one order as a serializable bean with receiver details, price figures, a string status
 * code and a list of nested Detail lines. The two query methods map the same status codes to
 * display text. addressInfo and Detail.sumMoney derive display values from the stored fields.
 */
package com.selretro.zyc.result.bean

import android.majiaqi.lib.tools.Kits
import java.io.Serializable

class Order : Serializable {
    var id: String? = null
    var addressId: String? = null
    var couponId: String? = null

    var orderPrice: Double = 0.0
    var couponPrice: Double = 0.0
    var shippingFee: Double = 0.0
    var receivingName: String? = null
    var receivingPhone: String? = null
    var receivingArea: String? = null
    var receivingAddress: String? = null
    var orderNo: String? = null
    var orderStatus: String? = null //	订单状态： 0 待支付 1 待发货 2 已发货 3 已收货  4已评价  5 退款 6 已同意退款 7 已拒绝退款 8 已取消

    var totalPrice: Double = 0.0
    var userId: String? = null
    var userName: String? = null
    var itemList: MutableList<Detail> = mutableListOf()

    /**
     * Joins area and address with a space after removing the area text from the address, so area
     * "Zone1" with address "Zone1Road5" gives "Zone1 Road5" rather than repeating the area.
     */
    val addressInfo: String
        get() = "$receivingArea ${receivingAddress?.replace(receivingArea ?: "", "")}"

    /**
     * A null status, or any code outside 0 to 8, gives an empty string.
     */
    fun queryStatusName(): String {
        return when (orderStatus) {
            "0" -> "待支付"
            "1" -> "待发货"
            "2" -> "已发货"
            "3" -> "已收货"
            "4" -> "已评价"
            "5" -> "申请退款中"
            "6" -> "已同意退款"
            "7" -> "已拒绝退款"
            "8" -> "已取消"
            else -> ""
        }
    }

    /**
     * Uses the same codes as queryStatusName and differs only in the labels for 1 and 5.
     */
    fun queryStatusBusinessName(): String {
        return when (orderStatus) {
            "0" -> "待支付"
            "1" -> "已付款"
            "2" -> "已发货"
            "3" -> "已收货"
            "4" -> "已评价"
            "5" -> "退款申请"
            "6" -> "已同意退款"
            "7" -> "已拒绝退款"
            "8" -> "已取消"
            else -> ""
        }
    }

    class Detail : Serializable {
        var id: String? = null
        var orderId: String? = null
        var orderNo: String? = null
        var cartId: String? = null
        var productId: String? = null
        var productName: String? = null
        var productImg: String? = null
        var standardId: String? = null
        var standardValue: String? = null
        var standardPrice: Double = 0.0
        var merchantId: String? = null
        var merchantName: String? = null
        var expressFee: Double = 0.0
        var num: Int = 0

        /**
         * Line total is num times standardPrice through Kits.XArith.mul, so 3 × 12.5 gives 37.5
         * and a zero quantity gives 0.
         */
        val sumMoney: Double
            get() = Kits.XArith.mul(num.toDouble(), standardPrice)
    }
}
