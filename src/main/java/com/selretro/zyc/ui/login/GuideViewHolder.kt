/*
 * Banner page holder that shows each guide image URL as a picture loaded from the network.
 * createView inflates the page and keeps its ImageView, and onBind later loads the given URL into
 * that same view, so createView must run first.
 */
package com.selretro.zyc.ui.login

import android.content.Context
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.selretro.zyc.R
import com.zhouwei.mzbanner.holder.MZViewHolder

/**
 * Desc : 引导轮播图
 */
class GuideViewHolder : MZViewHolder<String> {

    private var mImageView: ImageView? = null
    /**
     * Shared by every bind; both arguments are the platform black color.
     */
    private val option = ILoader.Options(android.R.color.black, android.R.color.black)

    override fun createView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.gudie_image, null)
        mImageView = view.findViewById(R.id.mImageView)
        return view
    }

    override fun onBind(context: Context, position: Int, banner: String) {
        ILFactory.getLoader().loadNet(mImageView!!, banner, option)
    }
}
