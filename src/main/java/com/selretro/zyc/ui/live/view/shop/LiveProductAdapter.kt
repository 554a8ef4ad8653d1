/*
 * Binds each Product into a row of a load-more list: the main image goes through the shared image
 * loader, and the title and price fill two text views, with empty_view given as the layout for an
 * empty list.
 */
package com.selretro.zyc.ui.live.view.shop

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.ui.recycle.adapter.CommonLoadMoreAdapter
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.bean.Product

/**
 * 直播商品适配器
 */
class LiveProductAdapter : CommonLoadMoreAdapter<Product>(R.layout.live_product_adapter,R.layout.empty_view) {
    override fun onBindMyViewHolder(holder: CommonViewHolder,item: Product, position: Int) {
        ILFactory.getLoader()
            .loadCorner(
                item.mainImg ?: "",holder.getView(R.id.imgView),
                5, Config.imageOp
            )
        // A null title is shown as empty text rather than passed on as null.
        holder.setText(R.id.tvTitle,item.title ?: "")
            .setText(R.id.tvPrice,"￥" + item.price)
    }
}
