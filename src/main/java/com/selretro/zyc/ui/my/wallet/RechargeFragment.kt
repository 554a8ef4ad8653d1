/*
 * Lets the user pick or type a recharge amount, creates a recharge order on the server and hands
 * the returned order id to RechargeHelper for payment. The preset list and the amount field keep
 * each other in step through the adapter click listener and a TextWatcher. Once the payment app is
 * woken, the helper polls for the result. Cancel or error asks the server to cancel the stored
 * order, and success shows a dialog that closes the screen.
 */
package com.selretro.zyc.ui.my.wallet

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.ui.pay.BasePay
import com.selretro.zyc.ui.pay.RechargeHelper
import com.selretro.zyc.weiget.MessageDialog
import kotlinx.android.synthetic.main.recharge_fragment.*

class RechargeFragment : CommonFragment() {

    private val mMessageDialog: MessageDialog by lazy {
        MessageDialog(context)
    }

    // Holds the id returned by the recharge call and sent by cancelOrder; it is empty until then,
    // and also when the server returns no data.
    var orderId = ""

    private val mPayHelper: RechargeHelper by lazy {
        // The host activity must be an AppCompatActivity, or this cast throws the first time the
        // helper is touched.
        RechargeHelper(_mActivity as AppCompatActivity, object : BasePay.PayHelperCallback {
            override fun onWakeUpSuccess(orderId: String) {
                showLoading("支付中")
                // The lazy value is already built by the time this callback runs, so polling
                // starts on the same helper that paid.
                mPayHelper.doLooperQuery()
            }

            override fun onError(msg: String) {
                toast(msg)
                hideLoading()
                //取消订单
                cancelOrder()
            }

            override fun onCancel() {
                toast("支付取消")
                hideLoading()
                //取消订单
                cancelOrder()
            }

            override fun onFinish(orderId: String) {
                hideLoading()
                // Both dialog buttons close this fragment, so the user leaves the screen after a
                // successful payment.
                mMessageDialog.setRightBtn("知道了")
                        .showView(object : MessageDialog.DialogEvent {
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

    fun cancelOrder()
    {
        // The same order id is sent under two keys, and the result is only logged, never shown to
        // the user.
        Config.Http.dataApi.cancelRecharge(Config.Http.buildParams().apply {
            put("orderId", orderId)
            put("id", orderId)
        })
                .compose(RxUtils.applySchedulers())
                .compose(bindToLifecycle<BaseResult>())
                .subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(data: BaseResult) {
                        Log.e("取消支付","结果："+data.isSuccess())
                    }

                    override fun onFail(error: NetError) {
                        Log.e("取消支付","结果："+error.message)
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reading the lazy property here builds the helper even if no payment was started.
        mPayHelper.onDestroy()
    }


    override fun contentViewId(): Int {
        return R.layout.recharge_fragment
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        this.btnBack.setOnClickListener { pop() }
        this.tvTitle.text = "资产充值"
        var adapter = RechargeAdapter()
        this.dataView.adapter = adapter
        adapter.refresh(mutableListOf("100", "50", "20", "10"))
        adapter.setOnItemClickListener(object : XBaseAdapter.OnItemClickListener<String> {
            override fun onItemClick(item: String, position: Int) {
                val checked = adapter.checked(position)
                this@RechargeFragment.mRechargeMoney.setText(checked)
            }
        })
        // Preselect the first preset and copy its value into the amount field.
        val checked = adapter.checked(0)
        this@RechargeFragment.mRechargeMoney.setText(checked)

        this@RechargeFragment.mRechargeMoney.addTextChangedListener(object : TextWatcher{
            // Runs after every edit, including the setText from a preset click, and passes the
            // text to the adapter; a null Editable becomes an empty string.
            override fun afterTextChanged(s: Editable?) {
                val check = s?.toString()?:""
                adapter.check(check)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    override fun bindEvent() {
        this.btnRecharge.setOnClickListener {
            val spMoney = this@RechargeFragment.mRechargeMoney.text.toString()
            if (TextUtils.isEmpty(spMoney)) {
                toast("请填写充值金额")
                return@setOnClickListener
            }

            // Non-numeric text such as "abc" gives null, and zero or negative values such as "0"
            // are rejected with the same toast as an empty field.
            val money = spMoney.toDoubleOrNull()
            if (money == null || money <= 0) {
                toast("请填写充值金额")
                return@setOnClickListener
            }

            Config.Http.dataApi.recharge(Config.Http.buildParams().apply {
                put("orderType", 0)
                // The raw text is sent, not the parsed double, so "50.0" reaches the server
                // exactly as typed.
                put("payPrice", spMoney)
            })
                    .compose(bindToLifecycle<BaseTResult<String>>())
                    .compose(RxUtils.applySchedulers())
                    .subscribe(object : XSubscriber<BaseTResult<String>>() {
                        override fun onSuccess(data: BaseTResult<String>) {
                            if (data.isSuccess) {
                                // Store the id before paying so that a later cancel can send it.
                                orderId = data.data ?: ""
                                //开始支付
                                 mPayHelper.doPay(data.data ?: "")
                            } else {
                                toast(data.msg)
                            }
                        }
                    })
        }
    }
}
