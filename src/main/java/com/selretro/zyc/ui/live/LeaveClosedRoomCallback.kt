/*
 * After a leave attempt on the chat room, whatever the response code, deletes the room's local
 * conversation and closes the activity.
 */
package com.selretro.zyc.ui.live

import android.util.Log

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.api.BasicCallback

class LeaveClosedRoomCallback(private val activity: PullLiveChatActivity) : BasicCallback() {
    override fun gotResult(responseCode: Int, responseMessage: String) {
        Log.e("聊天室离开", "responseCode = $responseCode")
        JMessageClient.deleteChatRoomConversation(activity.room.roomId)
        activity.finish()
    }
}
