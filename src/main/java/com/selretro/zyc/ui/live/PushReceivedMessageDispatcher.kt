/*
 * Dispatches one received chat-room message for the streamer activity. Join, leave and text
 * messages update the user set from message.fromUser and are appended to the caller's shared list
 * on the calling thread; that list must be non-null. Gifts and likes are posted to uiHandler, and
 * likes also refresh the like-count label. Cancel and player-join events are ignored.
 */
package com.selretro.zyc.ui.live

import android.graphics.Color
import android.widget.TextView

import cn.jpush.im.android.api.model.Message

import com.selretro.zyc.R
import com.selretro.zyc.ui.live.base.IMData
import com.selretro.zyc.ui.live.view.gift.Gift
import com.selretro.zyc.ui.live.view.gift.GiftItemView
import com.selretro.zyc.ui.live.view.like.HeartHonorLayout

import java.util.concurrent.atomic.AtomicReference

/**
 * 接收消息并且分发类
 */
class PushReceivedMessageDispatcher(private val message: Message,
                                     private val activity: PushLiveChatActivity, private val dataRef: AtomicReference<MutableList<IMData>?>) : IMData.DispatchEvent {

    /**
     * 加入房间
     */
    override fun onJoin(msg: IMData) {
        activity.users.add(message.fromUser)
        dataRef.get()!!.add(msg)
        // The room count is refreshed after the message is appended.
        activity.getRoomNumber()
    }

    /**
     * 离开房间
     */
    override fun onLeave(msg: IMData) {
        activity.users.remove(message.fromUser)
        // The sender is removed before the room count is refreshed.
        dataRef.get()!!.add(msg)
        activity.getRoomNumber()
    }

    /**
     * 消息
     */
    override fun onMsg(msg: IMData) {
        activity.users.add(message.fromUser)
        dataRef.get()!!.add(msg)
    }

    /**
     * 礼物
     */
    override fun onGift(gift: Gift) {
        activity.uiHandler.post {
            activity.gifts.add(gift)
            activity.findViewById<GiftItemView>(R.id.mGiftView).setGift(gift)
            activity.findViewById<GiftItemView>(R.id.mGiftView).addNum(gift.num)
        }
    }

    /**
     * 点赞
     */
    override fun onLike(msg: IMData) {
        activity.uiHandler.post {
            activity.findViewById<HeartHonorLayout>(R.id.mHeartLayout).addHeart(Color.rgb(activity.mRandom.nextInt(255), activity.mRandom.nextInt(255), activity.mRandom.nextInt(255)), R.drawable.red_heart, R.drawable.red_heart)
            // The label then shows the incremented total, for example 9 becomes 10.
            activity.zanNumber++
            activity.findViewById<TextView>(R.id.tvZanValue).text = activity.zanNumber.toString()
        }

    }

    /**
     * 取消
     */
    override fun onCancel(msg: IMData) {


    }

    override fun onJoinByPlayer(msg: IMData) {

    }
}
