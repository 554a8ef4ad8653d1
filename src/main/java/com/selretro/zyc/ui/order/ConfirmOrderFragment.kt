/*
 * Shows a checkout screen for the order details passed in through newInstance. It adds up item
 * prices and express fees into the displayed totals, loads the user's default address, and lets
 * the user pick another address through AddressFragment. Pressing pay needs an address; it then
 * creates the order on the server and hands the returned id to PayHelper. PayHelper's callbacks
 * decide the exit: an error or cancel replaces this screen with the order's detail page, and a
 * finish pops the fragment or finishes the activity. orderId is shared between createOrder and
 * those callbacks, so it is set before doPay is called.
 */
package com.selretro.zyc.ui.order

import android.content.Context
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.imp.IFragmentCallback
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.result.bean.Order
import com.selretro.zyc.ui.MainActivity
import com.selretro.zyc.ui.my.address.Address
import com.selretro.zyc.ui.my.address.AddressFragment
import com.selretro.zyc.ui.pay.BasePay
import com.selretro.zyc.ui.pay.PayHelper

import me.yokeyword.fragmentation.ISupportFragment

/**
 * @descript ：确认订单
 */
class ConfirmOrderFragment : CommonFragment() {

    private lateinit var details: ArrayList<Order.Detail>
    private var shippingFee = 0.0
    private var orderPrice = 0.0
    private var totalPrice = 0.0
    /**
     * Sent unchanged as couponId in createOrder; nothing in this class assigns it, so the empty
     * string is what gets sent.
     */
    private var couponId = ""
    private var address: Address? = null
    private var mIFragmentCallback: IFragmentCallback? = null

    companion object {
        fun newInstance(details: ArrayList<Order.Detail>): ConfirmOrderFragment {
            val fragment = ConfirmOrderFragment()
            fragment.arguments = Bundle().apply { putSerializable("details", details) }
            return fragment
        }
    }

    /**
     * Set from the createOrder response just before doPay; onError and onCancel read it to open
     * the detail page of the order that was already created.
     */
    var orderId: String = ""

    /**
     * Built lazily, so _mActivity is read only on first use, after the fragment is attached;
     * onDestroy will create it even if pay was never pressed.
     */
    private val mPayHelper: PayHelper by lazy {
        PayHelper(_mActivity as AppCompatActivity, object : BasePay.PayHelperCallback {
            override fun onWakeUpSuccess(orderId: String) {

                showLoading("支付中")
                // Loading stays visible until onError, onCancel or onFinish hides it.
                mPayHelper.doLooperQuery()
            }

            override fun onError(msg: String) {
                toast(msg)
                hideLoading()
                // startWithPop removes this screen while opening the detail page, so going back
                // does not return to checkout for an order that already exists.
                startWithPop(OrderDetailFragment.newInstance(this@ConfirmOrderFragment.orderId))
            }

            override fun onCancel() {
                toast("支付取消")
                hideLoading()
                startWithPop(OrderDetailFragment.newInstance(this@ConfirmOrderFragment.orderId))
            }

            override fun onFinish(orderId: String) {
                hideLoading()
                toast("支付成功")
                // When hosted in MainActivity's fragment stack only this fragment is popped; any
                // other host activity is finished instead.
                if (context is MainActivity){
                    pop()
                }else{
                    finish()
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The safe cast leaves the callback null for hosts that do not implement
            // IFragmentCallback, rather than throwing.
            mIFragmentCallback = context as? IFragmentCallback
        } catch (e: Exception) {
        }
    }

    override fun pop() {
        // The back button and a finished payment inside MainActivity both pass through here, so
        // the host is told with an empty message before leaving.
        mIFragmentCallback?.onHandlerMessage("")
        super.pop()
    }

    override fun contentViewId(): Int {
        return R.layout.confirm_order_fragment
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.tvTitle).text = "确认订单"

        // Requires creation through newInstance: a missing "details" argument fails this cast to a
        // non-null list.
        details = arguments?.getSerializable("details") as ArrayList<Order.Detail>
        // newInstance never puts "shippingFee", so getDouble returns 0.0 and the fee comes only
        // from the per-item expressFee sums below.
        shippingFee = arguments?.getDouble("shippingFee") ?: 0.0

        requireView().findViewById<RecyclerView>(R.id.dataView).adapter =
            ConfirmOrderAdapter(details)

        // Example: sumMoney 10.5 and 20 with expressFee 5 and 0 give orderPrice 30.5, shippingFee
        // 5.0 and totalPrice 35.5.
        details.forEach {
            orderPrice = Kits.XArith.add(orderPrice, it.sumMoney)
            shippingFee = Kits.XArith.add(shippingFee, it.expressFee)
        }
        totalPrice = Kits.XArith.add(orderPrice, shippingFee)

        requireView().findViewById<TextView>(R.id.tvOrderPrice).text = "￥$orderPrice"
        requireView().findViewById<TextView>(R.id.tvShippingFee).text = "￥$shippingFee"
        requireView().findViewById<TextView>(R.id.tvTotalPrice).text = "￥$totalPrice"
    }

    override fun bindEvent() {
        requireView().findViewById<TextView>(R.id.btnPay).setOnClickListener {
            // Pay stays blocked until the default address has loaded or the user has chosen one.
            if (address == null) {
                toast("请选择地址")
            } else {
                createOrder()
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.addressView).setOnClickListener {
            // Request code 1 is the one onFragmentResult matches; the result comes back as a
            // Parcelable under "address".
            startForResult(AddressFragment.newInstance(true), 1)
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == ISupportFragment.RESULT_OK && data != null) {
            address = data.getParcelable("address")
            showAddress()
        }
    }

    override fun initData() {
        Config.Http.dataApi.getUserDefaultAddress(Config.Http.buildParams())
            .compose<BaseTResult<Address>>(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseTResult<Address>>() {
                override fun onSuccess(data: BaseTResult<Address>) {
                    // isSuccess is not checked; a null data leaves address null, so showAddress
                    // shows the empty view.
                    address = data.data
                    showAddress()
                }
            })
    }

    private fun showAddress() {
        // The empty view is shown instead of the contact fields whenever no address is set.
        if (address == null) {
            requireView().findViewById<TextView>(R.id.empty_view).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.empty_view).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvName).text = address?.contactName
            requireView().findViewById<TextView>(R.id.tvPhone).text = address?.contactPhone
            requireView().findViewById<TextView>(R.id.tvAddress).text = address?.addressInfo
        }
    }

    private fun createOrder() {
        Config.Http.dataApi
            .createOrder(Config.Http.buildParams().apply {
                // orderType "0" and payMode "1" are fixed, and itemList sends the detail objects
                // as they were received.
                put("orderType", "0")
                put("payMode", "1")
                put("couponId", couponId)
                put("addressId", address?.id)
                put("itemList", details)
            }).compose<BaseTResult<String>>(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseTResult<String>>() {
                override fun onSuccess(data: BaseTResult<String>) {
                    if (data.isSuccess) {
                        // A null id becomes an empty string, which is still passed to doPay.
                        orderId = data.data ?: ""
                        mPayHelper.doPay(orderId)
                    } else {
                        toast(data.msg)
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Touches the lazy helper, so it is created here if pay was never used.
        mPayHelper.onDestroy()
    }
}
