/*
 * Handles the choice made in the product spec dialog. For typeByAdd it shows loading and posts the
 * product, quantity, spec and merchant to addUserCart, and AddCartSubscriber handles the result.
 * For typeByPay it closes the dialog and opens ConfirmOrderFragment through startWithPop with a
 * single order line. Any other type does nothing.
 */
package com.selretro.zyc.ui.shop.product

import android.majiaqi.lib.common.event.RxUtils

import com.selretro.zyc.config.Config
import com.selretro.zyc.result.bean.Order
import com.selretro.zyc.result.bean.ProductSpec
import com.selretro.zyc.ui.order.ConfirmOrderFragment

class ProductSpecCallback(val fragment: ProductDetailFragment) : ProductSpaceDialog.Callback {

    override fun callback(type: String, num: String, specInfo: ProductSpec) {
        when (type) {
            ProductSpaceDialog.typeByAdd -> {
                fragment.showLoading("")
                Config.Http
                        .dataApi
                        .addUserCart(Config.Http.buildParams().apply {
                            put("productId", specInfo.productId)
                            put("num", num)
                            put("productStandardId", specInfo.id)
                            // A null merchantId is sent as an empty string.
                            put("merchantId", fragment.product.merchantId ?: "")
                        })
                        .compose(fragment.bindToLifecycle())
                        .compose(RxUtils.applySchedulers())
                        .subscribe(AddCartSubscriber(this))
            }
            ProductSpaceDialog.typeByPay -> {
                fragment.apply {
                    mProductSpaceDialog.dismiss()
                    startWithPop(ConfirmOrderFragment.newInstance(arrayListOf(Order.Detail().apply {
                        productId = specInfo.productId
                        standardId = specInfo.id
                        standardValue = specInfo.standardValue1
                        // A null price becomes 0.0.
                        standardPrice = specInfo.standardPrice?.toDouble() ?: 0.toDouble()
                        // num must be a decimal integer string; anything else throws
                        // NumberFormatException here.
                        this.num = num.toInt()
                        productName = product.title
                        productImg = product.mainImg
                        merchantId = product.merchantId
                        merchantName = product.merchantName
                        // This order line is not linked to any cart entry.
                        cartId = null
                        expressFee = specInfo.expressFee
                    })))
                }
            }
        }
    }
}
