package com.selretro.zyc.weiget

import android.content.Context
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.selretro.zyc.R
import com.zhouwei.mzbanner.holder.MZViewHolder

/**
 * 轮播图页面：加载网络图片，空地址时显示占位图
 */
class BannerViewHolder(private val layoutRes: Int, private val placeholderRes: Int) : MZViewHolder<String> {
    private lateinit var imageView: ImageView

    override fun createView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(layoutRes, null)
        imageView = view.findViewById(R.id.ivImage)
        return view
    }

    override fun onBind(context: Context, position: Int, data: String) {
        if (data.isEmpty()) imageView.setImageResource(placeholderRes)
        else ILFactory.getLoader().loadNet(imageView, data, ILoader.Options(placeholderRes, placeholderRes))
    }
}
