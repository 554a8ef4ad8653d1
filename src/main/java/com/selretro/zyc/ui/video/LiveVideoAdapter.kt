/*
 * Binds each LiveRoom into a live_video_adapter grid cell. The cover image loads through
 * loadCorner with 5 and Config.imageOp, and the room and host names fill the two text views.
 */
package com.selretro.zyc.ui.video

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.ui.recycle.adapter.CommonLoadMoreAdapter
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import android.widget.ImageView
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.ui.live.base.LiveRoom

class LiveVideoAdapter : CommonLoadMoreAdapter<LiveRoom>(R.layout.live_video_adapter) {
    override fun onBindMyViewHolder(holder: CommonViewHolder, item: LiveRoom, position: Int) {
        ILFactory.getLoader()
            .loadCorner(
                item.roomImage ?: "", holder.getView<ImageView>(R.id.ivImg),
                5, Config.imageOp
            )
        // A null roomName becomes an empty string, but userName goes straight into the template,
        // so a null shows as the word null inside the brackets.
        holder.setText(R.id.tvTitle, item.roomName ?: "")
            .setText(R.id.tvAuthor, "主播【${item.userName}】")
    }
}
