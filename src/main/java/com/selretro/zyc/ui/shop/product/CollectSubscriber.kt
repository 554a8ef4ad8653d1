/*
 * Applies a collect toggle once the server accepts it: the product's isCollect flag flips locally
 * and the fragment redraws it, while a rejected result only toasts the server message.
 */
package com.selretro.zyc.ui.shop.product

import android.majiaqi.lib.network.client.XSubscriber

import com.selretro.zyc.result.BaseResult

internal class CollectSubscriber(private val listener: CollectClickListener) : XSubscriber<BaseResult>() {
    override fun onSuccess(data: BaseResult) {
        if (data.isSuccess) {
            // Toggle the collect state between 0 and 1
            listener.fragment.product.isCollect = if (listener.fragment.product.isCollect == 1) {
               0
            } else {
                1
            }
            listener.fragment.showCollect(listener.fragment.product.isCollect)
        } else {
            listener.fragment.toast(data.msg)
        }
    }

}
