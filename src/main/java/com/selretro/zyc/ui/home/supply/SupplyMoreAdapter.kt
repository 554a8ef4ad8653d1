/*
 * Binds each Product to a grid cell: the main image with corner radius 5 through ILFactory's
 * loader, the title, and the price prefixed with ￥. A null image or title becomes an empty string.
 * empty_view is handed to the base adapter.
 */
package com.selretro.zyc.ui.home.supply

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.ui.recycle.adapter.CommonLoadMoreAdapter
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.bean.Product

class SupplyMoreAdapter : CommonLoadMoreAdapter<Product>(
    R.layout.supply_more_adapter_view,
    R.layout.empty_view
) {

    override fun onBindMyViewHolder(holder: CommonViewHolder, item: Product, position: Int) {
        ILFactory.getLoader()
            .loadCorner(item.mainImg ?: "", holder.getView(R.id.mainImg), 5, Config.imageOp)
        holder.setText(R.id.title, item.title ?: "")
            .setText(R.id.price, "￥" + item.price)
    }
}
