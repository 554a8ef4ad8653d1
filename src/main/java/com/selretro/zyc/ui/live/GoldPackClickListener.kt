/*
 * Starts a gold recharge when a pack is chosen. It creates a recharge order with the user id,
 * amount, currency count and pay mode 1. If the server reports success, the returned order id is
 * stored on the activity and passed to the pay helper.
 */
package com.selretro.zyc.ui.live

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.network.client.XSubscriber
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.ui.live.view.gold.Gold
import com.selretro.zyc.ui.live.view.gold.LiveGoldPanel

class GoldPackClickListener (val activity:PullLiveChatActivity):LiveGoldPanel.OnViewClickListener {
    override fun click(gold: Gold) {
        Config.Http.dataApi.addUserRechargeOrder(Config.Http.buildParams().apply {
            put("rechargeAmount", gold.amount)
            put("currencyNum", gold.currency)
            put("payMode", "1")
        }).compose(RxUtils.applySchedulers())
                .compose(activity.bindToLifecycle())
                .subscribe(object : XSubscriber<BaseTResult<String>>() {
                    override fun onSuccess(data: BaseTResult<String>) {
                        if (data.isSuccess) {
                            // A null order id becomes empty, and an unsuccessful response starts
                            // no payment.
                            activity.orderId = data.data ?: ""
                            activity.mPayHelper.doPay( activity.orderId)
                        }
                    }
                })
    }
}
