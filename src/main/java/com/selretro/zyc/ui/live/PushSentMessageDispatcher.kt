/*
 * Handles results of the streamer's own outgoing IM messages. Text, shop, follow, join and leave
 * messages share one path: a block posted to the message list appends the message to the adapter
 * and smoothly scrolls to its last index, keeping adapter changes on the UI thread. Gifts and
 * likes go through uiHandler and update the gift view and the like counter. Closing the play
 * leaves the chat room, then deletes the local conversation and finishes the activity.
 */
package com.selretro.zyc.ui.live

import android.graphics.Color
import android.majiaqi.lib.log.XLog
import android.util.Log
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.jpush.im.android.api.ChatRoomManager
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.api.BasicCallback

import com.selretro.zyc.R
import com.selretro.zyc.ui.live.base.IMData
import com.selretro.zyc.ui.live.view.gift.Gift
import com.selretro.zyc.ui.live.view.gift.GiftItemView
import com.selretro.zyc.ui.live.view.like.HeartHonorLayout

/**
 * 发送消息
 */
class PushSentMessageDispatcher(private val activity: PushLiveChatActivity) : IMData.SendDispatchEvent {


    override fun onMsg(msg: IMData) {
        activity.findViewById<RecyclerView>(R.id.contentView).post {
            activity.mLiveMessageAdapter.addData(msg)
            // After addData the last index is itemCount - 1, so the fifth message lands at index
            // 4.
            activity.findViewById<RecyclerView>(R.id.contentView).smoothScrollToPosition(activity.mLiveMessageAdapter.itemCount - 1)
        }
    }

    override fun onEnterShop(msg: IMData) {
        activity.findViewById<RecyclerView>(R.id.contentView).post {
            activity.mLiveMessageAdapter.addData(msg)
            activity.findViewById<RecyclerView>(R.id.contentView).smoothScrollToPosition(activity.mLiveMessageAdapter.itemCount - 1)
        }
    }

    override fun onFocus(msg: IMData, enable: Boolean) {
        activity.findViewById<RecyclerView>(R.id.contentView).post {
            activity.mLiveMessageAdapter.addData(msg)
            activity.findViewById<RecyclerView>(R.id.contentView).smoothScrollToPosition(activity.mLiveMessageAdapter.itemCount - 1)
        }
    }

    override fun onPlayerJoin(msg: IMData) {
        // Only logs the message type.
        XLog.e(msg.type)
    }

    override fun onClosePlay(msg: IMData) {
        // The callback runs once the leave attempt completes; the conversation is deleted and the
        // page closed even when the response code is non-zero.
        ChatRoomManager.leaveChatRoom(activity.room.roomId, object : BasicCallback() {
            override fun gotResult(responseCode: Int, responseMessage: String) {
                Log.e("聊天室离开","responseCode = " + responseCode)

                JMessageClient.deleteChatRoomConversation(activity.room.roomId)
                activity.finish()
            }

        })
    }

    /**
     * 礼物
     */
    override fun onGift(gift: Gift) {
        activity.uiHandler.post {
            // The gift is kept in activity.gifts before the gift view shows it and adds its count.
            activity.gifts.add(gift)
            activity.findViewById<GiftItemView>(R.id.mGiftView).setGift(gift)
            activity.findViewById<GiftItemView>(R.id.mGiftView).addNum(gift.num)
        }
    }

    override fun onLike(msg: IMData) {
        activity.uiHandler.post {
            // Uses the default heart style with a random color, channels 0 to 254; the label then
            // shows the new total.
            activity.findViewById<HeartHonorLayout>(R.id.mHeartLayout).addHeart(Color.rgb(activity.mRandom.nextInt(255), activity.mRandom.nextInt(255), activity.mRandom.nextInt(255)))
            activity.zanNumber++
            activity.findViewById<TextView>(R.id.tvZanValue).text = activity.zanNumber.toString()
        }

    }

    override fun onJoin(msg: IMData) {
        activity.findViewById<RecyclerView>(R.id.contentView).post {
            activity.mLiveMessageAdapter.addData(msg)
            activity.findViewById<RecyclerView>(R.id.contentView).smoothScrollToPosition(activity.mLiveMessageAdapter.itemCount - 1)
        }
    }

    override fun onLeave(msg: IMData) {
        activity.findViewById<RecyclerView>(R.id.contentView).post {
            activity.mLiveMessageAdapter.addData(msg)
            activity.findViewById<RecyclerView>(R.id.contentView).smoothScrollToPosition(activity.mLiveMessageAdapter.itemCount - 1)
        }
    }

    override fun onError(code: String, reason: String?) {
        // Shows the reason as a toast.
        activity.toast(reason)
    }


}
