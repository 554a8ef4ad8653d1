/*
 * Handles the results of the viewer's own outgoing IM messages. Text, join, leave, shop and follow
 * messages are appended to the adapter with a scroll to the end. These updates are posted to the
 * message list so they run on the UI thread, while likes and gifts are posted to uiHandler.
 * Closing the play leaves the chat room, and LeaveClosedRoomCallback then closes the activity.
 */
package com.selretro.zyc.ui.live

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.im.android.api.ChatRoomManager
import com.selretro.zyc.R
import com.selretro.zyc.ui.live.base.IMData
import com.selretro.zyc.ui.live.view.gift.Gift
import com.selretro.zyc.ui.live.view.like.HeartHonorLayout

class PullSentMessageDispatcher(val activity: PullLiveChatActivity):IMData.SendDispatchEvent{
    override fun onMsg(msg: IMData) {
        activity.findViewById<RecyclerView>(R.id.contentView).post {
            activity.mLiveMessageAdapter.addData(msg)
            activity.findViewById<RecyclerView>(R.id.contentView).smoothScrollToPosition(activity.mLiveMessageAdapter.itemCount - 1)
        }
    }

    /**
     * Player-join results change nothing on screen.
     */
    override fun onPlayerJoin(msg: IMData) {

    }

    override fun onEnterShop(msg: IMData) {
        // Same effect as onMsg, done through AppendMessageRunnable.
        activity.findViewById<RecyclerView>(R.id.contentView).post(AppendMessageRunnable(activity, msg))

    }

    override fun onFocus(msg: IMData, enable: Boolean) {
        activity.findViewById<RecyclerView>(R.id.contentView).post(AppendMessageRunnable(activity, msg))
    }

    override fun onClosePlay(msg: IMData) {
        ChatRoomManager.leaveChatRoom(activity.room.roomId, LeaveClosedRoomCallback(activity))
    }

    override fun onGift(gift: Gift) {
        activity.uiHandler.post(SentGiftRunnable(activity, gift))
    }

    override fun onLike(msg: IMData) {
        activity.uiHandler.post {
            val color = Color.rgb(activity.mRandom.nextInt(255), activity.mRandom.nextInt(255), activity.mRandom.nextInt(255))
            // Uses red heart drawables with a random color, channels 0 to 254; zanNumber grows by
            // one per like.
            activity.findViewById<HeartHonorLayout>(R.id.mHeartLayout).addHeart(color, R.drawable.red_heart, R.drawable.red_heart)
            activity.zanNumber++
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
