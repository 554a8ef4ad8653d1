/*
 * Binds one shop per row, showing a rounded-corner image loaded from merchantImg, with an empty
 * string used when that is null, together with the name, a labelled phone number, the address and
 * the business scope.
 */
package com.selretro.zyc.ui.shop

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup
import android.widget.ImageView

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.bean.Shop

class ShopAdapter :
    XBaseAdapter<Shop>() {

    override fun getViewHolder(viewGroup: ViewGroup, i: Int): XViewHolder {
        val view = buildHolderView(viewGroup, R.layout.shop_adapter_view)
        return XViewHolder(view)
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: Shop, position: Int) {
        ILFactory.getLoader().loadCorner(
            data.merchantImg ?: "",
            viewHolder.getView<ImageView>(R.id.ivImg),
            5,
            Config.imageOp
        )
        // tvWork is cleared and then set again, so the last call wins and it shows businessScope,
        // or an empty string when that is null.
        viewHolder.setText(R.id.tvName, data.merchantName)
            .setText(R.id.tvWork, "")
            .setText(R.id.tvPhone, "电话：${data.merchantPhone ?: ""}")
            .setText(R.id.tvAddress, data.merchantAddress)
            .setText(R.id.tvWork, data.businessScope ?: "")
    }
}
