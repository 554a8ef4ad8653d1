/*
 * Dispatches one received chat-room message for the viewer activity. message supplies the sender
 * for the activity's user set, and data holds a list shared with the caller, which must be
 * non-null. Text, join and leave messages are appended to that list on the calling thread. Like
 * and gift effects are posted to uiHandler, while onCancel shows its dialog directly.
 */
package com.selretro.zyc.ui.live

import android.graphics.Color

import cn.jpush.im.android.api.model.Message

import com.selretro.zyc.R
import com.selretro.zyc.ui.live.base.IMData
import com.selretro.zyc.ui.live.view.gift.Gift
import com.selretro.zyc.ui.live.view.gift.GiftItemView
import com.selretro.zyc.ui.live.view.like.HeartHonorLayout
import com.selretro.zyc.weiget.MessageDialog

import java.util.concurrent.atomic.AtomicReference

class PullReceivedMessageDispatcher(
            private val message: Message,
            private val activity: PullLiveChatActivity,
            private val data: AtomicReference<MutableList<IMData>?>
    ) : IMData.DispatchEvent {
        override fun onLike(msg: IMData) {

            activity.uiHandler.post {
                // Each color channel comes from nextInt(255), so it ranges from 0 to 254.
                activity.findViewById<HeartHonorLayout>(R.id.mHeartLayout).addHeart(Color.rgb(activity.mRandom.nextInt(255), activity.mRandom.nextInt(255), activity.mRandom.nextInt(255)));
                activity.zanNumber++
            }
        }

        override fun onGift(gift: Gift) {
            activity.uiHandler.post {
                activity.gifts.add(gift)
                activity.findViewById<GiftItemView>(R.id.mGiftView).setGift(gift)
                activity.findViewById<GiftItemView>(R.id.mGiftView).addNum(gift.num)

            }
        }

        override fun onCancel(msg: IMData) {
            activity.mMessageDialog.setRightBtn("退出").showView(object : MessageDialog.DialogEvent {
                override fun onTrue() {
                    activity.finish()
                }

                override fun onCancel() {}
            }, false, "主播已离开房间,是否退出观看")
        }

        override fun onMsg(msg: IMData) {
            // Sending a message also marks the sender as present in the room.
            activity.users.add(message.fromUser)
            data.get()!!.add(msg)
        }

        override fun onLeave(msg: IMData) {
            activity.users.remove(message.fromUser)
            activity.getRoomNumber()
            data.get()!!.add(msg)
        }

        override fun onJoinByPlayer(msg: IMData) {
            // Another player's join only calls getMsgVersion(false); nothing is appended to the
            // list.
            activity.getMsgVersion(false)
        }

        override fun onJoin(msg: IMData) {
            activity.users.add(message.fromUser)
            activity.getRoomNumber()
            data.get()!!.add(msg)

        }
    }
