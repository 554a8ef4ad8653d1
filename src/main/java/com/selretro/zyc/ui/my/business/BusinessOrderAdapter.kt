/*
 * Binds orders into a load-more list, one row per Order with its number, status name, item count,
 * total and a nested image grid. The action buttons in each row are shown or hidden from
 * orderStatus, and their ids are registered for child clicks so a host can react to them. Tapping
 * an image in the nested grid is forwarded to the outer adapter's item-click listener. remove and
 * removeData delete rows by order id or by position.
 */
package com.selretro.zyc.ui.my.business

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

class BusinessOrderAdapter :
    CommonLoadMoreAdapter<Order>(R.layout.busiiness_order_adapter_view) {

    init {
        // Only these three ids fire the child-click listener.
        addChildClickViewIds(R.id.btnConfirm, R.id.btn1, R.id.btnRefreshOrder)
    }

    override fun onBindMyViewHolder(
        holder: CommonViewHolder,
        item: Order,
        position: Int
    ) {
        // Status "1" shows only btnConfirm, and "5" shows btn1 and btnRefreshOrder. Any other
        // status, including null, hides all three buttons and the operate container.
        holder.setText(R.id.orderId, "订单编号：${item.orderNo ?: ""}")
            .setText(R.id.tvState, item.queryStatusBusinessName())
            .setText(R.id.tvSize, "共${item.itemList.size}件商品     合计：")
            .setText(R.id.tvPrice, item.totalPrice.toString())
            .setGone(R.id.btnConfirm, !TextUtils.equals(item.orderStatus, "1"))
            .setGone(R.id.btn1, !TextUtils.equals(item.orderStatus, "5"))
            .setGone(R.id.btnRefreshOrder, !TextUtils.equals(item.orderStatus, "5"))
            .setGone(R.id.operate, !TextUtils.equals(item.orderStatus, "1") && !TextUtils.equals(item.orderStatus, "5"))
        // A new four-column grid and inner adapter are made on every bind. For example, six items
        // give rows of four and two.
        holder.getView<RecyclerView>(R.id.rv).apply {
            layoutManager = GridLayoutManager(this@BusinessOrderAdapter.context, 4)
            adapter = Adapter(item.itemList)
            (adapter as Adapter).setOnItemClickListener { _, _, _ ->
                getOnItemClickListener()?.onItemClick(this@BusinessOrderAdapter, holder.itemView, position)
            }
        }
    }

    private class Adapter(data: MutableList<Order.Detail>) :
        BaseQuickAdapter<Order.Detail, CommonViewHolder>(R.layout.order_image_adapter_view, data) {

        override fun convert(holder: CommonViewHolder, item: Order.Detail) {
            // A null productImg is passed to the loader as an empty string.
            ILFactory.getLoader().loadNet(
                holder.getView(R.id.ivImage),
                item.productImg ?: "",
                Config.imageOp
            )
        }

    }

    /**
     * The first order whose id matches is removed, and the function returns at once so iteration
     * never continues over the changed list. If nothing matches, nothing happens. Unlike
     * removeData, this does not update the empty view.
     */
    fun remove(orderId: String) {
        data.forEachIndexed { index, order ->
            if (TextUtils.equals(orderId, order.id)) {
                removeAt(index)
                return
            }
        }
    }

    /**
     * After removal, the empty layout is shown when no rows remain and cleared otherwise.
     */
    fun removeData(position: Int) {
        removeAt(position)
        if (data.isEmpty()) {
            setEmptyView(R.layout.empty_view)
        }else {
            removeEmptyView()
        }
    }

}
