/*
 * Binds each Video into a video_adapter cell. The main image loads through loadCorner with 5 and
 * Config.imageOp, the title fills tvTitle, and a null image or title becomes an empty string.
 */
package com.selretro.zyc.ui.video

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.ui.recycle.adapter.CommonLoadMoreAdapter
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import android.widget.ImageView
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.bean.Video

class VideoAdapter : CommonLoadMoreAdapter<Video>(R.layout.video_adapter) {
    override fun onBindMyViewHolder(holder: CommonViewHolder, item: Video, position: Int) {
        ILFactory.getLoader()
            .loadCorner(
                item.videoMainImg ?: "", holder.getView<ImageView>(R.id.ivImg),
                5, Config.imageOp
            )
        holder.setText(R.id.tvTitle, item.videoTitle ?: "")
    }
}
