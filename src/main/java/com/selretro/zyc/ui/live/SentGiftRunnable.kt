/*
 * Applies a sent gift to the live chat screen: it adds the gift to the activity's gift list, shows
 * it and adds its count on the gift view, then subtracts its gold cost and shows the new balance.
 * It touches views, so it has to run on the UI thread.
 */
package com.selretro.zyc.ui.live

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
                activity.findViewById<GiftItemView>(R.id.mGiftView).setGift(gift)
                activity.findViewById<GiftItemView>(R.id.mGiftView).addNum(gift.num)
                activity.mLiveGold = activity.mLiveGold - gift.getGold()
                activity.findViewById<TextView>(R.id.tvGoldCount).text = activity.mLiveGold.toString()
            }
        }
