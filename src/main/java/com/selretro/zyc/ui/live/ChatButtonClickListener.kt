/*
 * A click opens the chat panel. Each confirmed text becomes an IMData message sent through the
 * activity's conversation, and send results are reported to sendDispatchEvent.
 */
package com.selretro.zyc.ui.live

import android.view.View

import com.selretro.zaobo.live.im.MessageSendPanel
import com.selretro.zyc.ui.live.base.IMData

/**
 * 聊天按钮监听
 */
internal class ChatButtonClickListener(private val activity: PullLiveChatActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.mMessageSendPanel.show(object : MessageSendPanel.MessageCallback {
            override fun result(msg: String) {
                if (msg.isNotEmpty())
                    IMData.buildMsg(msg).sendMsg(activity.conversation, activity.sendDispatchEvent)
            }
        })
    }
}
