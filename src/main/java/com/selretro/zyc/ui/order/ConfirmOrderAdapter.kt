/*
 * Binds each Order.Detail to a confirm_order_adapter_view row. The constructor copies the details
 * into a mutable list for BaseQuickAdapter.
 */
package com.selretro.zyc.ui.order

import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.selretro.zyc.R
import com.selretro.zyc.result.bean.Order

class ConfirmOrderAdapter(details: List<Order.Detail>) :
    BaseQuickAdapter<Order.Detail, CommonViewHolder>(
        R.layout.confirm_order_adapter_view,
        details.toMutableList()
    ) {

    override fun convert(holder: CommonViewHolder, item: Order.Detail) {
        // Null image, name and spec values become "". For example, a standardValue of "Red", an
        // expressFee of 5 and a num of 2 give "Red  运费：5" and "x2".
        holder.loadImageViewNet(R.id.order_image_view, item.productImg ?: "" ,
            R.drawable.emp_image,
            15
        )
            .setText(R.id.order_name_tx,item.productName ?: "")
            .setText(R.id.order_desc_tx,(item.standardValue ?: "") + "  运费：" + item.expressFee)
            .setText(R.id.order_speci,"x${item.num}")
    }
}
