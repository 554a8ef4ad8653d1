/*
 * Runs payment for a VIP order. doPay checks and stores the order id and shows a picker. The
 * choice "1", or "2" once the WeChat app checks pass, makes queryPayParams ask the server for
 * payment parameters. wakeUpPay hands these to the Alipay SDK on a worker thread or to a WeChat
 * PayReq, and outcomes go through callback. doLooperQuery polls the server with the same stored
 * orderId, so doPay must have set it before either later step.
 */
package com.selretro.zyc.ui.pay

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.other.GsonUtils
import android.majiaqi.lib.tools.other.ToastHelper
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.collection.ArrayMap
import com.alipay.sdk.app.PayTask
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.tencent.mm.opensdk.modelpay.PayReq
import io.reactivex.disposables.Disposable

/**
 * context is used both to show the picker and to build the Alipay PayTask.
 */
class VipPayHelper constructor(var context: AppCompatActivity, callback: PayHelperCallback?) :
    BasePay(callback) {

    /**
     * An empty id ends with onError before any picker is shown. A picker result of "cancel" maps
     * to onCancel, and any value other than "cancel", "1" or "2" is dropped without a callback.
     */
    fun doPay(orderId: String) {
        if (orderId.isEmpty()) {
            callback?.onError("订单标识缺失")
            return
        }
        this.orderId = orderId
        PayPickerPanel(context, object : ISimpleCallback<String> {
            override fun result(data: String) {
                if (data == "cancel") {
                    callback?.onCancel()
                } else {
                    if (data == "1") {
                        queryPayParams(data)
                    } else if (data == "2") {
                        // The WeChat choice needs the app both installed and supporting the API;
                        // otherwise a separate error is reported and no server request is made.
                        if (wxApi.isWXAppInstalled()) {
                            if (wxApi.isWXAppSupportAPI()) {
                                queryPayParams(data)
                            } else {
                                callback?.onError("请先更新微信应用")
                            }
                        } else {
                            callback?.onError("请先安装微信应用")
                        }
                    }
                }
            }
        }).show("", "2")
    }

    /**
     * The picker choice is sent as payMode together with the stored orderId. A successful response
     * whose data is null or blank is reported as an error instead of being passed to wakeUpPay.
     */
    private fun queryPayParams(payType: String) {
        val map = ArrayMap<String, Any>()
        map["orderId"] = orderId
        map["payMode"] = payType
        Config.Http.dataApi.doVipPay(map)
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<PayResult>() {
                override fun onSuccess(data: PayResult) {
                    if (data.isSuccess()) {
                        if (data.data.isNullOrBlank()) {
                            callback?.onError("未获取到支付信息")
                        } else {
                            wakeUpPay(data)
                        }
                    } else {
                        callback?.onError(data.msg.orEmpty())
                    }
                }

                override fun onFail(error: NetError) {
                    callback?.onError(error.message.orEmpty())
                }
            })
    }

    private fun wakeUpPay(payResult: PayResult) {
        // The branch follows the payMode returned by the server, not the picker choice; a mode
        // other than "1" or "2" does nothing.
        when (payResult.payMode) {
            "1" -> {
                // payV2 blocks, so it runs off the main thread, and the result is posted back to
                // the main looper so callbacks run on the UI thread.
                Thread {
                    val data = payResult.data.orEmpty()
                    val payTask = PayTask(context)
                    val result = AliResult(payTask.payV2(data, true))
                    Handler(Looper.getMainLooper()).post {
                        // For example, status "6001" calls onCancel, "4000" reports memo after a
                        // prefix, and any other status, null included, reports the result text.
                        when (result.resultStatus) {
                            "9000" -> {
                                callback?.onWakeUpSuccess(orderId)
                            }
                            "6001" -> {
                                callback?.onCancel()
                            }
                            "4000" -> {
                                callback?.onError("支付宝" + result.memo.orEmpty())
                            }
                            else -> {
                                callback?.onError("支付失败：${result.result}")
                            }
                        }
                    }
                }.start()
            }
            "2" -> {
                // data must be JSON matching WxResult; its mchId fills partnerId. No callback is
                // made on this path, so the outcome has to arrive some other way.
                val wxResult = GsonUtils.fromJson(
                    payResult.data.orEmpty(),
                    WxResult::class.java
                )
                val req = PayReq()
                req.appId = wxResult.appId
                req.partnerId = wxResult.mchId
                req.prepayId = wxResult.prepayId
                req.nonceStr = wxResult.nonceStr
                req.timeStamp = wxResult.timeStamp
                req.packageValue = "Sign=WXPay"
                req.sign = wxResult.sign
                req.extData = "app data"
                // The app id from the response is registered before sendReq uses it.
                wxApi.registerApp(wxResult.appId)
                wxApi.sendReq(req)
            }
        }
    }

    fun doLooperQuery() {
        // disposable, count and finished are captured by reference, so the request subscribers can
        // stop the interval assigned below. Every tick starts its own request and responses can
        // overlap; finished keeps onFinish to a single call even if two successes arrive.
        var disposable: Disposable? = null
        var count = 0
        var finished = false
        disposable = RxUtils.interval(3, mutableListOf(1, 2, 3, 4, 5))
            .doOnNext {
                count = it
                Config.Http.dataApi.doLooperQueryVipStatus(orderId)
                    .compose(RxUtils.applySchedulers())
                    .subscribe(object : XSubscriber<BaseResult>() {
                        override fun onSuccess(data: BaseResult) {
                            if (data.isSuccess()) {
                                if (null != disposable && !disposable!!.isDisposed) disposable!!.dispose()
                                if (!finished) {
                                    callback?.onFinish(orderId)
                                    finished = true
                                }
                            } else {
                                // A failed status on ticks 1 to 4 only shows a toast; on tick 5
                                // polling stops and the message, or a default text, is reported.
                                if (it != 5) ToastHelper.DEFAULT.show("支付中") else {
                                    if (null != disposable && !disposable!!.isDisposed) disposable!!.dispose()
                                    callback?.onError(data.msg ?: "支付失败")
                                }
                            }
                        }

                        override fun onFail(error: NetError) {
                            super.onFail(error)
                            // This checks count, the latest tick, rather than it, so a network
                            // failure from an earlier request that lands after tick 5 was emitted
                            // also ends polling with an error.
                            if (count == 5) {
                                if (null != disposable && !disposable!!.isDisposed) disposable!!.dispose()
                                callback?.onError(error.message.orEmpty())
                            }
                        }
                    })
            }
            .doOnError {
                if (null != disposable && !disposable!!.isDisposed) disposable!!.dispose()
                callback?.onError("支付出问题了！" + it.message.orEmpty())
            }
            .doFinally {
                if (null != disposable && !disposable!!.isDisposed) disposable!!.dispose()
            }
            .subscribe()
    }

    /**
     * Copies the three known keys from the payV2 map; a null map or a missing key leaves that
     * field null, and other keys are ignored.
     */
    class AliResult(rawResult: Map<String, String>?) {
        var resultStatus: String? = null
        var result: String? = null
        var memo: String? = null

        init {
            if (rawResult != null) {
                rawResult.keys.forEach {
                    when {
                        TextUtils.equals(it, "resultStatus") -> {
                            resultStatus = rawResult[it]
                        }
                        TextUtils.equals(it, "result") -> {
                            result = rawResult[it]
                        }
                        TextUtils.equals(it, "memo") -> {
                            memo = rawResult[it]
                        }
                    }
                }
            }
        }
    }
}
