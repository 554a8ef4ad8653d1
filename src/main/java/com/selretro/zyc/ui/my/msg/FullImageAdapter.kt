/*
 * Binds a list of image url strings to rows, each row loading one url from the network into its
 * image view.
 */
package com.selretro.zyc.ui.my.msg

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup
import android.widget.ImageView

import com.selretro.zyc.R

class FullImageAdapter : XBaseAdapter<String>() {

    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.product_image_adapter_view))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: String, position: Int) {
        val imageView = viewHolder.getView<ImageView>(R.id.image)
        // FIT_XY stretches each image to fill the view without keeping its aspect ratio, and both
        // option colors use the base background.
        ILFactory.getLoader().loadNet(imageView, data, ILoader.Options(R.color.baseBackground, R.color.baseBackground)
            .scaleType(ImageView.ScaleType.FIT_XY))
    }
}
