/*
 * Binds paged orders into list rows that show the order number, status, item count and total. Each
 * row reveals one of four action blocks, chosen by orderStatus. Each row also holds a nested
 * four-column grid of product images, and a tap on an image is forwarded to this adapter's item
 * click listener with the row's position. Button taps registered in init reach the base adapter's
 * child-click listener. removeData and remove drop orders by position or by id.
 */
package com.selretro.zyc.ui.order

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.ui.recycle.adapter.CommonLoadMoreAdapter
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import android.text.TextUtils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.bean.Order

class OrderAdapter : CommonLoadMoreAdapter<Order>(R.layout.order_adapter_view) {

    init {
        // Only these ids raise child-click events, so a new row button must be added here.
        addChildClickViewIds(R.id.itemOrderCancelBtn, R.id.empty_payBtn, R.id.empty_refundBtn, R.id.empty_confirmBtn, R.id.empty_evaluateBtn)
    }

    fun removeData(position: Int) {
        super.removeAt(position)
        // Keeps the empty view in step after each removal by position.
        if (data.isEmpty()) {
            setEmptyView(R.layout.empty_view)
        } else {
            removeEmptyView()
        }
    }

    override fun onBindMyViewHolder(holder: CommonViewHolder, item: Order, position: Int) {
        holder.setText(R.id.orderId, "订单编号：" + (item.orderNo ?: ""))
            .setText(R.id.status, item.queryStatusName())
            .setText(R.id.productCount, "共${item.itemList.size}件商品     合计：")
            .setText(R.id.totalPrice, item.totalPrice.toString())
            .setGone(R.id.view0,!TextUtils.equals(item.orderStatus,"0"))
            .setGone(R.id.view1,!TextUtils.equals(item.orderStatus,"1"))
            .setGone(R.id.view2,!TextUtils.equals(item.orderStatus,"2"))
            .setGone(R.id.view3,!TextUtils.equals(item.orderStatus,"3"))

        // A new layout manager and nested adapter are created on each bind.
        holder.itemView.findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = GridLayoutManager(context, 4)
        holder.itemView.findViewById<RecyclerView>(R.id.recyclerView)
            .adapter = Adapter(item.itemList).apply {
            // Uses the position captured when the row was bound, not the tapped image's index, so
            // the outer listener sees a tap on the order.
            setOnItemClickListener { _, _, _ ->
                if (this@OrderAdapter.getOnItemClickListener() != null) {
                    this@OrderAdapter.getOnItemClickListener()?.onItemClick(
                        this@OrderAdapter,
                        holder.itemView,
                        position
                    )
                }
            }
        }
    }

    fun remove(orderId: String) {
        // Only the first order with a matching id is removed; return leaves remove itself, so the
        // loop stops after the removal. The empty view is not updated here, unlike removeData.
        data.forEachIndexed { index, order ->
            if (TextUtils.equals(orderId, order.id)) {
                removeAt(index)
                return
            }
        }
    }

    private class Adapter(data: List<Order.Detail>) :
        BaseQuickAdapter<Order.Detail, CommonViewHolder>(R.layout.order_image_adapter_view, data.toMutableList()) {
        override fun convert(holder: CommonViewHolder, item: Order.Detail) {
            // A null image URL is passed as an empty string.
            ILFactory.getLoader()
                .loadNet(holder.itemView.findViewById(R.id.goodsIcon), item.productImg ?: "", Config.imageOp)
        }
    }
}
