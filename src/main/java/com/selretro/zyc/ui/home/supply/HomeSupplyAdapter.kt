/*
 * Binds each Product into a list row: the main image is loaded with rounded corners into iv_covor,
 * and the title, merchant address, sales count and price go into text views, with a null image,
 * title or address replaced by an empty string.
 */
package com.selretro.zyc.ui.home.supply

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.ui.recycle.adapter.CommonLoadMoreAdapter
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import android.widget.ImageView
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.bean.Product

class HomeSupplyAdapter : CommonLoadMoreAdapter<Product> (R.layout.home_supply_adapter_view,R.layout.empty_view) {


    override fun onBindMyViewHolder(holder: CommonViewHolder, item: Product, position: Int) {


        ILFactory.getLoader().loadCorner(item.mainImg?:"",holder.getView<ImageView>(R.id.iv_covor),5,Config.imageOp)

        holder.setText(R.id.tv_name,item.title?:"")
                .setText(R.id.tv_addr,item.merchant?.merchantAddress?:"")
                .setText(R.id.tv_sale,"销量："+item.salesVolume+"件")
                .setText(R.id.tv_price,"￥"+item.price)


    }


}
