/*
 * Lists the VIP plans, places an order when a plan's button is tapped, and hands the returned
 * order id to VipPayHelper for payment. bindEvent loads the plans into the adapter and closes the
 * fragment if the list is empty. Once the payment app is woken, the helper polls the order with
 * doLooperQuery. Cancel or error cancels the stored order through cancelOrder, and a finished
 * payment shows a dialog that closes the fragment. Every request is bound to the fragment
 * lifecycle, and the helper is released in onDestroy.
 */
package com.selretro.zyc.ui.my

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.result.bean.Vip
import com.selretro.zyc.ui.pay.BasePay
import com.selretro.zyc.ui.pay.VipPayHelper
import com.selretro.zyc.weiget.MessageDialog

class PayVipFragment : CommonFragment() {
    /**
     * Assigned in initView, which has to run before bindEvent's success handler calls setList on
     * it.
     */
    private lateinit var mVipAdapter: VipAdapter

    override fun contentViewId(): Int {
        return R.layout.pay_vip_frgment
    }


    /**
     * Lazy, so _mActivity is read on first use rather than while the fragment is constructed.
     */
    internal val mMessageDialog: MessageDialog by lazy { MessageDialog(_mActivity) }
    internal val mPayHelper: VipPayHelper by lazy {
        // The callback routes each payment outcome to loading state, order cancellation or the
        // success dialog.
        VipPayHelper(_mActivity as AppCompatActivity, object : BasePay.PayHelperCallback {
            override fun onWakeUpSuccess(orderId: String) {
                showLoading("支付中")
                mPayHelper.doLooperQuery()
            }

            // Cancel and error share one path: hide loading, then cancel the order whose id is
            // held in orderId.
            override fun onCancel() {
                toast("支付取消")
                hideLoading()
                cancelOrder()
            }

            override fun onError(msg: String) {
                toast(msg)
                hideLoading()
                cancelOrder()
            }

            override fun onFinish(orderId: String) {
                hideLoading()
                // Both dialog buttons call pop, so dismissing it either way leaves the fragment.
                mMessageDialog.setRightBtn("知道了").showView(object : MessageDialog.DialogEvent {
                    override fun onCancel() {
                        pop()
                    }

                    override fun onTrue() {
                        pop()
                    }
                }, true, "支付成功")
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // If the helper was never used, reading it here creates it just so it can be destroyed.
        mPayHelper.onDestroy()
    }

    override fun initView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }
        val tv = view!!.findViewById<TextView>(R.id.tvTitle)
        tv.text = "会员开通"

        mVipAdapter = VipAdapter()
        view!!.findViewById<RecyclerView>(R.id.dataView).adapter = mVipAdapter
        view!!.findViewById<RecyclerView>(R.id.dataView).layoutManager = LinearLayoutManager(_mActivity)
        // Only taps on btnAddToMerchant are handled; other child views fall through the when.
        mVipAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.btnAddToMerchant -> {
                    val data = (adapter as BaseQuickAdapter<*, *>).getItem(position)
                    data as Vip
                    Config.Http.dataApi
                        .placeVipOrder(Config.Http.buildParams().apply {
                            // The order total and type come straight from the tapped Vip item.
                            this["orderTotal"] = data.amount
                            this["type"] = data.type
                        })
                        .compose(bindToLifecycle())
                        .compose(RxUtils.applySchedulers())
                        .subscribe(object: XSubscriber<BaseTResult<String>>(){
                            override fun onSuccess(data: BaseTResult<String>) {
                                // On a failed result nothing further happens. A successful result
                                // with null data stores an empty orderId, and doPay is still
                                // called with it.
                                if(data.isSuccess){
                                    orderId = data.data?:""
                                    mPayHelper.doPay(orderId)
                                }
                            }
                        })
                }
            }
        }
    }

    /**
     * Shared between the order request and cancelOrder, and stays empty until an order succeeds.
     */
    var orderId = ""

    override fun initData() {

    }

    override fun bindEvent() {
        Config.Http.dataApi
            .getVipCard(Config.Http.buildParams())
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object :XSubscriber<BaseListResult<Vip>>(){
                override fun onSuccess(data: BaseListResult<Vip>) {
                    mVipAdapter.setList(data.data)
                    // setList runs before the empty check, so an empty result still replaces the
                    // adapter's contents before the fragment closes.
                    if(data.data.isEmpty()){
                        toast("未发现购买项")
                        pop()
                    }
                }
            })
    }


    /**
     * Sends the same stored orderId under both the orderId and id keys.
     */
    internal fun cancelOrder() {
        Config.Http.dataApi
            .cancelVipOrder(Config.Http.buildParams().apply {
                this["orderId"] = orderId
                this["id"] = orderId
            })
            .compose(RxUtils.applySchedulers())
            .compose(bindToLifecycle())
            .subscribe(object : XSubscriber<BaseResult>() {
                // The result is only logged, and the UI does not change either way.
                override fun onSuccess(data: BaseResult) {
                    Log.e("取消支付", "结果：${data.isSuccess}")
                }
                override fun onFail(error: NetError) {
                    Log.e("取消支付", "结果：${error.message}")
                }
            })
    }
}
