package com.selretro.zyc.ui.live

import android.view.View
import android.widget.TextView

import com.selretro.zyc.R
import com.selretro.zyc.ui.live.view.gift.Gift
import com.selretro.zyc.ui.live.view.gift.GiftItemView

internal class SentGiftRunnable(
                private val activity: PullLiveChatActivity,
                private val gift: Gift
        ) : Runnable {
            override fun run() {
                 activity.gifts.add(gift)
                (activity.findViewById<View>(R.id.mGiftView) as GiftItemView).setGift(gift)
                (activity.findViewById<View>(R.id.mGiftView) as GiftItemView).addNum(gift.num)
                activity.mLiveGold = activity.mLiveGold - gift.getGold()
                (activity.findViewById<View>(R.id.tvGoldCount) as TextView).text = activity.mLiveGold.toString()
            }
        }
