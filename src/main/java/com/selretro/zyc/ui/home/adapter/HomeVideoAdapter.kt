/*
 * Binds each LiveRoom to one row of the load-more list: the room image with corner radius 5, the
 * room name and the user name. Null fields become empty strings, so the row shows blank text
 * instead of failing.
 */
package com.selretro.zyc.ui.home.adapter

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.ui.recycle.adapter.CommonLoadMoreAdapter
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.ui.live.base.LiveRoom

class HomeVideoAdapter : CommonLoadMoreAdapter<LiveRoom>(R.layout.home_video_adapter, R.layout.empty_view) {
    override fun onBindMyViewHolder(holder: CommonViewHolder, item: LiveRoom, position: Int) {
        ILFactory.getLoader().loadCorner(item.roomImage ?: "", holder.getView(R.id.ivLogo), 5, Config.imageOp)
        holder.setText(R.id.tvTitle, item.roomName ?: "")
            .setText(R.id.tvAuthor, item.userName ?: "")
    }
}
