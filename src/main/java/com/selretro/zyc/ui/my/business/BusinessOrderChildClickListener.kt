/*
 * Turns button taps inside an order row into order API calls. Each branch shows loading, sends the
 * row's order id and passes the reply to a subscriber. That subscriber holds this listener and the
 * row index, and reaches the fragment's adapter through the public fragment field. Binding to the
 * fragment's lifecycle ties each request to the fragment that started it.
 */
package com.selretro.zyc.ui.my.business

import android.majiaqi.lib.common.event.RxUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.bean.Order

class BusinessOrderChildClickListener(val fragment: BusinessOrderListFragment) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Items in the adapter must be Order, or this cast throws.
        val order = adapter.getItem(position) as Order
        val params = Config.Http.buildParams()
        params["orderId"] = order.id
        when(view.id) {
            R.id.btn1 -> {
                fragment.showLoading("")
                // btn1 and btnRefreshOrder make the same modifyRefund call and differ only in the
                // status sent, "1" here and "0" below.
                params["status"] = "1"
                Config.Http.dataApi.modifyRefund(params)
                        .compose(fragment.bindToLifecycle())
                        .compose(RxUtils.applySchedulers())
                        .subscribe(AgreeRefundSubscriber(this, position))
            }
            R.id.btnRefreshOrder -> {
                fragment.showLoading("")
                params["status"] = "0"
                Config.Http.dataApi.modifyRefund(params)
                        .compose(fragment.bindToLifecycle())
                        .compose(RxUtils.applySchedulers())
                        .subscribe(RejectRefundSubscriber(this, position))
            }
            R.id.btnConfirm -> {
                fragment.showLoading("")
                // Shipping sends only the order id, with no status.
                Config.Http.dataApi.shipments(params)
                        .compose(fragment.bindToLifecycle())
                        .compose(RxUtils.applySchedulers())
                        .subscribe(ShipmentSubscriber(this, position))
            }
        }
    }
}
