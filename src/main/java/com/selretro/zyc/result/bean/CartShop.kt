/*
 * Shopping cart grouped by shop: each CartShop has its own checked flag and its list of Cart
 * lines.
 */
package com.selretro.zyc.result.bean

import android.majiaqi.lib.tools.Kits

/**
 * @description 购物车 - 店铺
 */
class CartShop {

    class Cart {
        var checked = false

        var expressFee = 0.0
        var productPrice = 0.0
        var id = ""
        var merchantId = ""
        var productName = ""
        var standardId: String? = ""
        var standardName = ""
        var productNum = 1
        var productImg: String? = ""
        var productId: String? = ""
        var merchantName: String? = ""

        /**
         * Passes productPrice and productNum (as a Double) to Kits.XArith.mul on every read;
         * expressFee is not part of it.
         */
        val totalPrice: Double
            get() = Kits.XArith.mul(productPrice, productNum.toDouble())
    }

    var checked = false
    var shopId = ""
    var shopName = ""
    var carts: List<Cart> = ArrayList()
}
