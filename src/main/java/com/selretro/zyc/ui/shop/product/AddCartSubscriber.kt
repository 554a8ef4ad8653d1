/*
 * Handles the add-to-cart reply through the callback's fragment: loading is hidden on both success
 * and failure, and a successful result toasts and closes the spec dialog, while any other result
 * or error toasts its message.
 */
package com.selretro.zyc.ui.shop.product

import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber

import com.selretro.zyc.result.BaseResult

class AddCartSubscriber constructor(private val listener: ProductSpecCallback) : XSubscriber<BaseResult>() {

    override fun onSuccess(result: BaseResult) {
        listener.fragment.hideLoading()
        if (result.isSuccess) {
            listener.fragment.toast("添加成功")
            listener.fragment.mProductSpaceDialog.dismiss()
        } else {
            listener.fragment.toast(result.msg)
        }
    }

    override fun onFail(error: NetError) {
        listener.fragment.toast(error.message)
        listener.fragment.hideLoading()
    }
}
