/*
 * Builds a LivePayHelper wired to the activity's UI. When the payment app wakes, loading is shown
 * and polling starts. Success refreshes the gold balance, while an error or cancel hides loading
 * and cancels the order.
 */
package com.selretro.zyc.ui.live

import com.selretro.zyc.ui.pay.BasePay
import com.selretro.zyc.ui.pay.LivePayHelper

/**
 * 支付辅助类
 */
internal class LivePayHelperFactory(private val activity: PullLiveChatActivity) : () -> LivePayHelper {
    override fun invoke(): LivePayHelper {
        return LivePayHelper(activity.context, object : BasePay.PayHelperCallback {
            override fun onFinish(orderId: String) {
                activity.hideLoading()
                activity.toast("支付成功")
                activity.queryMyLiveGold()
            }

            override fun onWakeUpSuccess(orderId: String) {
                activity.showLoading("支付中")
                // Polling goes through activity.mPayHelper, not through the helper that this
                // invoke returns.
                activity.mPayHelper.doLooperQuery()
            }

            override fun onError(msg: String) {
                activity.toast(msg)
                activity.hideLoading()
                activity.cancelOrder()
            }

            override fun onCancel() {
                activity.toast("支付取消")
                activity.hideLoading()
                activity.cancelOrder()
            }
        })
    }
}
