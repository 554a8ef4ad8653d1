/*
 * Opens the gift dialog and handles its two actions: recharge opens the gold panel, and choosing a
 * gift either sends it or offers a purchase. The server records the gift first. Only a successful
 * response broadcasts the gift message into the chat room; otherwise the server's message is shown
 * as a toast.
 */
package com.selretro.zyc.ui.live

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.network.client.XSubscriber
import android.view.View

import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.bean.GiftLog
import com.selretro.zyc.ui.live.base.IMData
import com.selretro.zyc.ui.live.view.gift.Gift
import com.selretro.zyc.ui.live.view.gift.ShowGiftPanel
import com.selretro.zyc.weiget.MessageDialog

/**
 * 礼物
 */
internal class GiftButtonClickListener(private val activity: PullLiveChatActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.mGiftPanel.setOnViewClickListener(object : ShowGiftPanel.OnViewClickListener {
            override fun recharge() {
                activity.showGoldPanel()
            }

            override fun click(gift: Gift) {
                // Example: a balance of 100 with a 30-gold gift leaves 70, so the gift is sent. A
                // 120-gold gift leaves -20 and opens the buy prompt, while an exact match of 0
                // still sends.
                if (activity.mLiveGold - gift.getGold() >= 0) {
                    Config.Http.dataApi.sendGift(GiftLog.build(gift, activity.room))
                            .compose(activity.bindToLifecycle<BaseResult>())
                            .compose(RxUtils.applySchedulers<BaseResult>())
                            .subscribe(object : XSubscriber<BaseResult>() {
                                override fun onSuccess(data: BaseResult) {
                                    if (data.isSuccess)
                                        IMData.buildGiftMsg(gift).sendMsg(activity.conversation, activity.sendDispatchEvent)
                                    else
                                        activity.toast(data.msg)
                                }
                            })
                } else
                    activity.mMessageDialog.setRightBtn("立即购买").showView(object : MessageDialog.DialogEvent {
                        // Confirming the buy prompt opens the gold panel; cancelling it does
                        // nothing.
                        override fun onTrue() {
                            activity.showGoldPanel()
                        }

                        override fun onCancel() {}
                    }, false, "余额不足，是否立即购买")
            }
        }).show(activity.getSupportFragmentManager(), "giftDialog")
    }
}
