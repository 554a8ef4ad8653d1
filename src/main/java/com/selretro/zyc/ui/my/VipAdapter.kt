/*
 * Binds each Vip to a row showing its image, name and price, and registers the add button so its
 * taps reach the adapter's child-click listener.
 */
package com.selretro.zyc.ui.my

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.selretro.zyc.R
import com.selretro.zyc.result.bean.Vip

class VipAdapter :
    BaseQuickAdapter<Vip, CommonViewHolder>(R.layout.vip_adapter_view) {

    init {
        addChildClickViewIds(
            R.id.btnAddToMerchant,
        )
    }

    override fun convert(holder: CommonViewHolder, item: Vip) {
        // A null image url is given to the loader as an empty string.
        ILFactory.getLoader().loadNet(holder.getView<ImageView>(R.id.imgGoods), item.img ?: "", null)
        holder
            .setText(R.id.tvName, item.cardName ?: "")
            .setText(R.id.tvPrice, "￥" + item.amount)
    }
}
