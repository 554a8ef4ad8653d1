/*
 * Shows one order's details and lets the user act on it: cancel, pay, request a refund, confirm
 * receipt or open the evaluation screen. The order id comes in through the arguments Bundle built
 * by newInstance and is read in bindEvent. initData then uses it to load the order, and every
 * button handler uses it too. showOrder fills the views from the loaded Order and reveals the
 * action panel that matches its status. Cancel, refund, confirm and finished payment each post an
 * OrderEvent with the id on the bus and then close this screen, so other screens can react to the
 * change.
 */
package com.selretro.zyc.ui.order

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

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.result.bean.Order
import com.selretro.zyc.ui.pay.BasePay
import com.selretro.zyc.ui.pay.PayHelper

class OrderDetailFragment : CommonFragment(), View.OnClickListener {

    /**
     * Empty until bindEvent reads it from the arguments; a missing argument leaves it empty, and
     * it is still sent as is.
     */
    private var orderId = ""

    /**
     * Built on first use, when payment starts or onDestroy runs. Its callback drives the payment
     * flow: onWakeUpSuccess shows loading and starts the looping query, and onFinish ends the
     * flow.
     */
    private val mPayHelper: PayHelper by lazy {
        PayHelper(_mActivity as AppCompatActivity, object : BasePay.PayHelperCallback {
            override fun onWakeUpSuccess(orderId: String) {
                showLoading("支付中")
                // Referring to mPayHelper inside its own initializer works because this callback
                // runs later, from the helper, after the lazy value has been set.
                mPayHelper.doLooperQuery()
            }

            // Cancel and error only toast and hide loading, leaving the screen open so the user
            // can try paying again.
            override fun onCancel() {
                toast("支付取消")
                hideLoading()
            }

            override fun onError(msg: String) {
                toast(msg)
                hideLoading()
            }

            override fun onFinish(orderId: String) {
                hideLoading()
                // Posted before pop so listeners receive this order's id as the changed order.
                BusProvider.getBus().post(OrderEvent(orderId))
                pop()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        mPayHelper.onDestroy()
    }

    companion object {
        /**
         * Stores the id under the "orderId" key, which bindEvent reads back.
         */
        fun newInstance(orderId: String): OrderDetailFragment {
            val fragment = OrderDetailFragment()
            val args = Bundle()
            args.putString("orderId", orderId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun contentViewId() = R.layout.order_detail_fragment

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                pop()
            }

        })
        requireView().findViewById<TextView>(R.id.tvTitle).text = "订单详情"
    }

    override fun bindEvent() {
        // initData and all click handlers depend on orderId, so it must be read here before they
        // run.
        orderId = arguments?.getString("orderId") ?: ""

        // All five action buttons share this fragment's onClick, which dispatches by view id.
        requireView().findViewById<TextView>(R.id.btnCancel0).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnPay).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnBackMoney1).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnConfirm2).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnEvaluate).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // v is nullable; a null view matches no branch and does nothing.
        when (v?.id) {
            // Cancel, refund and confirm-receipt share one pattern: send the id and show loading.
            // On success they post an OrderEvent and close. If the server reports failure they
            // toast its msg and stay. On a network failure they hide loading after the base
            // handling.
            R.id.btnCancel0 -> {
                val post = Config.Http.buildParams()
                post.put("orderId", orderId)
                showLoading("")
                Config.Http.dataApi.cancelOrder(post).compose(bindToLifecycle()).compose(RxUtils.applySchedulers()).subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(data: BaseResult) {
                        hideLoading()
                        if (data.isSuccess) {
                            BusProvider.getBus().post(OrderEvent(orderId))
                            pop()
                        } else {
                            toast(data.msg)
                        }
                    }

                    override fun onFail(error: NetError) {
                        super.onFail(error)
                        hideLoading()
                    }
                })
            }
            R.id.btnPay -> {
                // The payment result arrives later through the mPayHelper callback, not here.
                mPayHelper.doPay(orderId)
            }
            R.id.btnBackMoney1 -> {
                val post = Config.Http.buildParams()
                post.put("orderId", orderId)
                showLoading("")
                Config.Http.dataApi.refund(post).compose(bindToLifecycle()).compose(RxUtils.applySchedulers()).subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(data: BaseResult) {
                        hideLoading()
                        if (data.isSuccess) {
                            BusProvider.getBus().post(OrderEvent(orderId))
                            pop()
                        } else {
                            toast(data.msg)
                        }
                    }

                    override fun onFail(error: NetError) {
                        super.onFail(error)
                        hideLoading()
                    }
                })
            }
            R.id.btnConfirm2 -> {
                val post = Config.Http.buildParams()
                post.put("orderId", orderId)
                showLoading("")
                Config.Http.dataApi.confirmReceipt(post).compose(bindToLifecycle()).compose(RxUtils.applySchedulers()).subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(data: BaseResult) {
                        hideLoading()
                        if (data.isSuccess) {
                            BusProvider.getBus().post(OrderEvent(orderId))
                            pop()
                        } else {
                            toast(data.msg)
                        }
                    }

                    override fun onFail(error: NetError) {
                        super.onFail(error)
                        hideLoading()
                    }
                })
            }
            R.id.btnEvaluate -> {
                // Opens evaluation on top of this screen; that screen pops back to
                // OrderManagerFragment after a successful submit.
                start(OrderEvaluateFragment.newInstance(orderId))
            }
        }
    }

    override fun initData() {
        showLoading("")
        // This query uses the key "id", unlike the "orderId" key used by the action requests.
        Config.Http.dataApi.queryUserOrderDetail(Config.Http.buildParams().apply {
            put("id", orderId)
        }).compose(bindToLifecycle()).compose(RxUtils.applySchedulers()).subscribe(object : XSubscriber<BaseTResult<Order>>() {
            override fun onSuccess(data: BaseTResult<Order>) {
                hideLoading()
                // Both checks are needed, because a successful response with no order still counts
                // as an error. Either error case closes the screen, so it never stays open without
                // data.
                if (data.isSuccess && data.data != null) {
                    showOrder(data.data!!)
                } else {
                    toast("订单获取出问题了")
                    pop()
                }
            }

            override fun onFail(error: NetError) {
                super.onFail(error)
                hideLoading()
                // A network failure also closes the screen.
                pop()
            }
        })
    }

    private fun showOrder(data: Order) {
        requireView().findViewById<TextView>(R.id.tvName).text = data.receivingName
        requireView().findViewById<TextView>(R.id.tvPhone).text = data.receivingPhone
        requireView().findViewById<TextView>(R.id.tvAddress).text = data.addressInfo
        requireView().findViewById<TextView>(R.id.orderStatus).text = data.queryStatusName()
        // The item list reuses ConfirmOrderAdapter with the order's itemList.
        requireView().findViewById<RecyclerView>(R.id.dataView).adapter = ConfirmOrderAdapter(data.itemList)
        // The string template prints the value's own text after ￥, so an orderPrice of 12.5 shows
        // as ￥12.5.
        requireView().findViewById<TextView>(R.id.tvOrderPrice).text = "￥${data.orderPrice}"
        requireView().findViewById<TextView>(R.id.tvShippingFee).text = "￥${data.shippingFee}"
        // Only the panel matching the status is made visible; for example "2" shows view2. Any
        // other status reveals none, and nothing here hides a panel that is already visible.
        when (data.orderStatus) {
            "0" -> {
                requireView().findViewById<LinearLayout>(R.id.view0).visibility = View.VISIBLE
            }
            "1" -> {
                requireView().findViewById<LinearLayout>(R.id.view1).visibility = View.VISIBLE
            }
            "2" -> {
                requireView().findViewById<LinearLayout>(R.id.view2).visibility = View.VISIBLE
            }
            "3" -> {
                requireView().findViewById<LinearLayout>(R.id.view3).visibility = View.VISIBLE
            }
        }
    }
}
