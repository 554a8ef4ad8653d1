/*
 * Receives the result of a live-room check and acts on the listener's fragment, either entering
 * the room or showing a toast that says why it cannot.
 */
package com.selretro.zyc.ui.my.collect

import android.majiaqi.lib.network.client.XSubscriber
import android.text.TextUtils

import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.ui.live.base.LiveRoom

/**
 * 处理--检测直播间监听
 */
internal class MyCollectRoomCheckSubscriber(
    private val listener: CollectedRoomClickListener,
    private val room: LiveRoom
) : XSubscriber<BaseTResult<LiveRoom>>() {

    override fun onSuccess(data: BaseTResult<LiveRoom>) {
        if (data.isSuccess) {
            // The ?. chain makes a null room or a null url compare unequal to true, so both cases
            // fall to the "no stream" toast.
            if (data.data?.url?.isNotEmpty() == true) {
                val userId = Config.SP["user_Id", ""] as String
                if (TextUtils.equals(room.userId, userId)) {
                    listener.fragment.toast("无法观看自己的直播间")
                } else {
                    // data.data cannot be null here because the url check above passed.
                    listener.fragment.enterRoom(data.data!!)
                }
            } else {
                listener.fragment.toast("未发现直播资源")
            }
        } else {
            listener.fragment.toast(data.msg)
        }
    }
}
