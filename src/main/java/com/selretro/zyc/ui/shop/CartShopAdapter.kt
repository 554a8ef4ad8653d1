/*
 * Shows a shopping cart grouped by shop. Each outer row binds one CartShop and builds a nested
 * list of its Cart items. Check-box and quantity taps in the nested rows change those Cart objects
 * in place, re-bind the enclosing shop row so its own check state is worked out again from the
 * carts, and then call ContentChanger.onChange. Quantity changes are sent to the server first, and
 * the local count changes only when the server reports success. The host reads the checked items
 * back with queryCartByChecked or getOrderData, and can flip every item at once with checkAll.
 */
package com.selretro.zyc.ui.shop

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.tools.other.ToastHelper
import android.majiaqi.lib.ui.recycle.adapter.CommonLoadMoreAdapter
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.bean.CartShop
import com.selretro.zyc.result.bean.Order

/**
 * The callback is told about every check-state or count change through onChange, and about taps on
 * a shop name through onOpenShop.
 */
class CartShopAdapter(var callback: ContentChanger) :
    CommonLoadMoreAdapter<CartShop>(R.layout.cart_shop_adapter, R.layout.empty_view) {
    override fun onBindMyViewHolder(holder: CommonViewHolder, item: CartShop, position: Int) {
        val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
        // A new nested adapter is built on every bind, and its listener re-binds this shop row at
        // the position captured here, so the shop check box follows any change made inside the
        // nested list.
        val adapter = CartAdapter(object : CartAdapter.ChangeListener {
            override fun onChange() {
                notifyItemChanged(position)
                callback.onChange()
            }
        })
        val context = holder.itemView.context
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        // The nested rows set flags and counts on the Cart objects of item.carts, which is why the
        // shop-level check computed below reflects their taps after this row is re-bound.
        adapter.refresh(item.carts)

        val animator = recyclerView.itemAnimator
        if (animator != null) {
            // With a change duration of zero, the notifyItemChanged calls from check and quantity
            // taps apply without a visible change animation.
            animator.changeDuration = 0
        }
        // The shop counts as checked only when none of its carts is unchecked
        val checked = !item.carts.any { !it.checked }
        // For carts flagged true and false, checked is false and only cbUnChecked is shown. An
        // empty cart list gives true, because any finds nothing.
        item.checked = checked

        holder.setText(R.id.tvName, item.shopName)
            .setOnClickListener(R.id.tvName, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    callback.onOpenShop(item.shopId, item.shopName)
                }
            })
            .setVisibility(R.id.cbChecked, checked)
            .setVisibility(R.id.cbUnChecked, !checked)
            .setOnClickListener(R.id.cbChecked, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    for (cart in item.carts) {
                        cart.checked = false
                    }
                    notifyItemChanged(position)
                    callback.onChange()
                }
            })
            .setOnClickListener(R.id.cbUnChecked, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    for (cart in item.carts) {
                        cart.checked = true
                    }
                    notifyItemChanged(position)
                    callback.onChange()
                }
            })
    }


    /**
     * This adapter binds one shop's items and reports each change upward through subChange, which
     * the outer adapter wires to re-bind the shop row.
     */
    private class CartAdapter(var subChange: ChangeListener) :
        XBaseAdapter<CartShop.Cart>() {

        interface ChangeListener {
            fun onChange()
        }

        override fun getViewHolder(viewGroup: ViewGroup, i: Int): XViewHolder {
            val view = buildHolderView(viewGroup, R.layout.cart_adapter_view)
            return XViewHolder(view)
        }

        override fun onBindMyViewHolder(viewHolder: XViewHolder, data: CartShop.Cart, position: Int) {
            ILFactory.getLoader().loadCorner(
                data.productImg ?: "",
                viewHolder.getView<ImageView>(R.id.ivImg),
                5,
                Config.imageOp
            )
            // Exactly one of the two boxes is visible, so the pair acts as a single toggle for
            // data.checked.
            viewHolder.setVisibility(R.id.cbChecked, data.checked)
                .setVisibility(R.id.cbUnChecked, !data.checked)
                .setText(R.id.tvName, data.productName)
                .setText(R.id.tvType, data.standardName)
                .setText(R.id.tvPrice, "${data.productPrice}")
                .setText(R.id.tvNum, "${data.productNum}")
                .setOnClickListener(R.id.cbChecked, object : View.OnClickListener {
                    override fun onClick(view: View) {
                        data.checked = false
                        notifyItemChanged(position)
                        subChange.onChange()
                    }
                })
                .setOnClickListener(R.id.cbUnChecked, object : View.OnClickListener {
                    override fun onClick(view: View) {
                        data.checked = true
                        notifyItemChanged(position)
                        subChange.onChange()
                    }
                })
                .setOnClickListener(R.id.btnSub, object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The count is never taken below 1 here. At 1 nothing is sent; at 3 the
                        // request asks for 2.
                        var c = data.productNum
                        if (c > 1) {
                            c -= 1
                            Config.Http.dataApi.changeCartNum(Config.Http.buildParams().apply {
                                put("id", data.id)
                                put("num", c)
                            }).compose(RxUtils.applySchedulers())
                                .subscribe(object : XSubscriber<BaseResult>() {
                                    override fun onSuccess(result: BaseResult) {
                                        if (result.isSuccess()) {
                                            // The host is notified only when the changed item is
                                            // checked.
                                            data.productNum = c
                                            notifyItemChanged(position)
                                            if (data.checked) {
                                                subChange.onChange()
                                            }
                                        } else {
                                            ToastHelper.DEFAULT.show(result.msg)
                                        }
                                    }
                                })
                        }
                    }
                })
                .setOnClickListener(R.id.btnAdd, object : View.OnClickListener {
                    override fun onClick(view: View) {
                        var c = data.productNum
                        // No upper limit is applied here; a count of 4 sends a request for 5.
                        c += 1
                        Config.Http.dataApi.changeCartNum(Config.Http.buildParams().apply {
                            put("id", data.id)
                            put("num", c)
                        }).compose(RxUtils.applySchedulers())
                            .subscribe(object : XSubscriber<BaseResult>() {
                                override fun onSuccess(result: BaseResult) {
                                    if (result.isSuccess()) {
                                        data.productNum = c
                                        notifyItemChanged(position)
                                        if (data.checked) {
                                            subChange.onChange()
                                        }
                                    } else {
                                        ToastHelper.DEFAULT.show(result.msg)
                                    }
                                }
                            })
                    }
                })

        }
    }

    /**
     * The result keeps shop order, then item order within each shop, and is empty when nothing is
     * checked.
     */
    fun queryCartByChecked(): List<CartShop.Cart> {
        val carts = mutableListOf<CartShop.Cart>()
        for (cartShop in data) {
            for (cart in cartShop.carts) {
                if (cart.checked) {
                    carts.add(cart)
                }
            }

        }
        return carts
    }

    /**
     * notifyDataSetChanged re-binds every shop row, so each shop's check box is computed again
     * from the new flags.
     */
    fun checkAll(checked: Boolean) {
        for (cartShop in data) {
            for (cart in cartShop.carts) {
                cart.checked = checked
            }
        }
        notifyDataSetChanged()
        callback.onChange()
    }

    /**
     * Each checked cart becomes one Order.Detail. standardName is stored as standardValue,
     * productPrice as standardPrice, productNum as num, and the cart's id as cartId.
     */
    fun getOrderData(): ArrayList<Order.Detail> {
        val orderDetails = ArrayList<Order.Detail>()
        val carts = queryCartByChecked()
        for (cart in carts) {
            val detail = Order.Detail()
            detail.productId = cart.productId
            detail.standardId = cart.standardId
            detail.standardValue = cart.standardName
            detail.standardPrice = cart.productPrice
            detail.num = cart.productNum
            detail.productName = cart.productName
            detail.productImg = cart.productImg
            detail.merchantId = cart.merchantId
            detail.merchantName = cart.merchantName
            detail.expressFee = cart.expressFee
            detail.cartId = cart.id
            orderDetails.add(detail)
        }
        return orderDetails
    }

    /**
     * The implementer receives cart changes and shop-open requests from this adapter.
     */
    interface ContentChanger {
        fun onChange()

        fun onOpenShop(shopId: String, shopName: String)
    }
}
