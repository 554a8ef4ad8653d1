/*
 * A read-only list row showing a finished spec's name, price and stock. Only btnRemove clicks are
 * reported, through the adapter's child-click listener.
 */
package com.selretro.zyc.ui.my.publish.supply

import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder

import com.chad.library.adapter.base.BaseQuickAdapter
import com.selretro.zyc.R
import com.selretro.zyc.result.bean.ProductSpec

class SpecResultAdapter : BaseQuickAdapter<ProductSpec, CommonViewHolder>(
    R.layout.spec_result_adapter_view
) {

    init {
        addChildClickViewIds(R.id.btnRemove)
    }

    override fun convert(holder: CommonViewHolder, item: ProductSpec) {
        // Price is shown with the fullwidth ￥ sign in front, e.g. "￥12.5"; shipping fee is not
        // displayed.
        holder.setText(R.id.tvName, item.standardValue1)
            .setText(R.id.tvPrice, "\uffe5${item.standardPrice}")
            .setText(R.id.tvStock, item.standardInventory)
    }

}
