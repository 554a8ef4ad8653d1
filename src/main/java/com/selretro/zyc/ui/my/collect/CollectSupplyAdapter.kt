/*
 * Binds collected products into rows, each showing a checkbox, a rounded image, a title, an
 * address, a sales count and a price. Each row's checkbox state is stored in the product's checked
 * field, so the selection is held by the data list rather than by the recycled views.
 */
package com.selretro.zyc.ui.my.collect

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.bean.Product

class CollectSupplyAdapter: XBaseAdapter<Product>() {
    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.my_collect_adapter_view))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: Product, position: Int) {
        val btnCk = viewHolder.getView<CheckBox>(R.id.btnCk)
        btnCk.isChecked = data.checked
        // The listener writes straight into the bound Product, so code that needs the selection
        // reads the checked flags from the list's data.
        btnCk.setOnCheckedChangeListener{button, checked->
            data.checked = checked
        }

        // Corners are rounded with radius 5, and the image uses the shared Config.imageOp options.
        ILFactory.getLoader().loadCorner(
            data.mainImg.orEmpty(),
            viewHolder.getView<ImageView>(R.id.simple),
            radius= 5,
            options = Config.imageOp
        )

        viewHolder
            .setText(R.id.title, data.title.orEmpty())
            .setText(R.id.content, data.merchantAddress ?: "")
            .setText(R.id.orderNum, "销量：${data.salesVolume}件")
            .setText(R.id.price, "￥${data.price}")
    }
}
