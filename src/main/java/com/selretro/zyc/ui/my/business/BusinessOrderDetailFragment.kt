/*
 * Shows a merchant's view of one order and lets the merchant ship it or answer a refund request.
 * The order id comes from the fragment arguments in bindEvent, and initData uses it to load the
 * order, so initData relies on bindEvent having run first. showOrder fills the views and shows
 * action buttons according to the order status. Each button click sends one request built on the
 * same base params. On success it posts a BusinessOrderEvent for that order and closes the screen;
 * otherwise the screen stays open.
 */
package com.selretro.zyc.ui.my.business

import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.result.bean.Order
import com.selretro.zyc.ui.order.ConfirmOrderAdapter

class BusinessOrderDetailFragment : CommonFragment(), View.OnClickListener {

    private var orderId = ""

    override fun contentViewId() = R.layout.business_order_detail_fragment

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pop()
            }
        })

        val tvTitle = requireView().findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "订单详情"
    }

    override fun bindEvent() {
        // When there are no arguments or no "orderId" key, the id stays empty, and both the detail
        // query and the action requests are then sent with an empty id.
        orderId = arguments?.getString("orderId") ?: ""

        requireView().findViewById<TextView>(R.id.btnConfirmSend).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnAgree).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnRefuse).setOnClickListener(this)
    }

    /**
     * Every button gets a fresh params map holding orderId; the two refund buttons add a status,
     * so no value carries over from an earlier click.
     */
    override fun onClick(v: View?) {
        val params = Config.Http.buildParams()
        params["orderId"] = orderId
        when (v?.id) {
            R.id.btnConfirmSend -> {
                showLoading("")
                Config.Http.dataApi.shipments(params).compose(this.bindToLifecycle()).compose(RxUtils.applySchedulers()).subscribe(
                        object : XSubscriber<BaseResult>() {
                            override fun onSuccess(data: BaseResult) {
                                hideLoading()
                                // A response that reaches onSuccess but is not a success keeps the
                                // screen open and shows the server's message.
                                if (data.isSuccess()) {
                                    // The one-argument constructor gives the event tag 0, and the
                                    // event carries this order's id to whoever listens on the bus,
                                    // before the screen is popped.
                                    BusProvider.getBus().post(BusinessOrderEvent(orderId))
                                    pop()
                                } else {
                                    toast(data.getMsg())
                                }
                            }

                            // After the base XSubscriber handles the error, only the loading
                            // indicator is removed, so the merchant can tap again.
                            override fun onFail(error: NetError) {
                                super.onFail(error)
                                hideLoading()
                            }
                        }
                )
            }
            R.id.btnAgree -> {
                showLoading("")
                // Agree and refuse call the same modifyRefund endpoint and differ only in this
                // value: agree sends "1", refuse sends "0".
                params["status"] = "1"
                Config.Http.dataApi.modifyRefund(params).compose(this.bindToLifecycle()).compose(RxUtils.applySchedulers()).subscribe(
                        object : XSubscriber<BaseResult>() {
                            override fun onSuccess(data: BaseResult) {
                                hideLoading()
                                if (data.isSuccess()) {
                                    BusProvider.getBus().post(BusinessOrderEvent(orderId))
                                    pop()
                                } else {
                                    toast(data.getMsg())
                                }
                            }

                            override fun onFail(error: NetError) {
                                super.onFail(error)
                                hideLoading()
                            }
                        }
                )
            }
            R.id.btnRefuse -> {
                showLoading("")
                params["status"] = "0"
                Config.Http.dataApi.modifyRefund(params).compose(this.bindToLifecycle()).compose(RxUtils.applySchedulers()).subscribe(
                        object : XSubscriber<BaseResult>() {
                            override fun onSuccess(data: BaseResult) {
                                hideLoading()
                                if (data.isSuccess()) {
                                    BusProvider.getBus().post(BusinessOrderEvent(orderId))
                                    pop()
                                } else {
                                    toast(data.getMsg())
                                }
                            }

                            override fun onFail(error: NetError) {
                                super.onFail(error)
                                hideLoading()
                            }
                        }
                )
            }
        }
    }

    override fun initData() {
        showLoading("")
        val api = Config.Http.dataApi
        val params = Config.Http.buildParams()
        // The detail query sends the order id under the key "id", while the action requests use
        // "orderId".
        params["id"] = orderId
        // 查询订单详情
        api.queryUserOrderDetail(params).compose(this.bindToLifecycle<BaseTResult<Order>>())
                .compose(RxUtils.applySchedulers()).subscribe(
                        object : XSubscriber<BaseTResult<Order>>() {

                            override fun onSuccess(data: BaseTResult<Order>) {
                                hideLoading()
                                // A success flag with a null body counts as a failure: it shows a
                                // toast and closes the screen rather than showing an empty order.
                                if (data.isSuccess && data.data != null) {
                                    showOrder(data.data!!)
                                } else {
                                    toast("订单获取出问题了")
                                    pop()
                                }
                            }

                            // Unlike the button requests, a failed load closes the screen, because
                            // there is no order to show.
                            override fun onFail(error: NetError) {
                                super.onFail(error)
                                hideLoading()
                                pop()
                            }
                        }
                )
    }

    private fun showOrder(data: Order) {
        requireView().findViewById<TextView>(R.id.tvName).text = (data.receivingName)
        requireView().findViewById<TextView>(R.id.tvPhone).text = (data.receivingPhone)
        requireView().findViewById<TextView>(R.id.tvAddress).text = (data.addressInfo)
        requireView().findViewById<TextView>(R.id.orderStatus).text = data.queryStatusBusinessName()

        val adapter = ConfirmOrderAdapter(data.itemList)

        requireView().findViewById<RecyclerView>(R.id.dataView).adapter = adapter
        // Price and shipping fee are interpolated as-is after the yuan sign, so the text depends
        // on how those fields render as strings.
        requireView().findViewById<TextView>(R.id.tvOrderPrice).text = "￥${data.orderPrice}"
        requireView().findViewById<TextView>(R.id.tvShippingFee).text = "￥${data.shippingFee}"

        // Only status "1" shows the ship button, and only status "5" shows the agree and refuse
        // pair. Any other status, including null, hides the view0 container.
        when (data.orderStatus) {
            "1" -> {
                // 待发货才显示确认发货按钮
                requireView().findViewById<LinearLayout>(R.id.view0).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.btnConfirmSend).visibility = View.VISIBLE
            }
            "5" -> {
                // 退货 待处理状态才显示
                requireView().findViewById<LinearLayout>(R.id.view0).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.btnAgree).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.btnRefuse).visibility = View.VISIBLE
            }
            else -> {
                // Only the container is hidden here. The individual buttons keep whatever
                // visibility they already had.
                requireView().findViewById<LinearLayout>(R.id.view0).visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * Stores the id under "orderId", the same key bindEvent reads back.
         */
        fun newInstance(orderId: String): BusinessOrderDetailFragment {
            val fragment = BusinessOrderDetailFragment()

            val bundle = Bundle()
            bundle.putString("orderId", orderId)
            fragment.arguments = bundle

            return fragment
        }
    }
}
