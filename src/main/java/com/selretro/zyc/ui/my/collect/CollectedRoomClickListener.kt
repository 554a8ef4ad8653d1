/*
 * When a followed live room is tapped, sends that room's id to checkIsPlay. The request is bound
 * to the fragment's lifecycle, and MyCollectRoomCheckSubscriber receives the result together with
 * this listener and the room.
 */
package com.selretro.zyc.ui.my.collect

import android.majiaqi.lib.common.event.RxUtils
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.selretro.zyc.config.Config
import com.selretro.zyc.ui.live.base.LiveRoom

/**
 * 关注直播--列表点击监听
 */
internal class CollectedRoomClickListener(
    val fragment: MyCollectFragment
) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast throws if the adapter holds anything but a LiveRoom.
        val item = adapter.getItem(position) as LiveRoom
        val api = Config.Http.dataApi
        val params = Config.Http.buildParams().also {
            it["roomId"] = "${item.roomId}"
        }
        api.checkIsPlay(params)
            .compose(fragment.bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(MyCollectRoomCheckSubscriber(this, item))
    }
}
