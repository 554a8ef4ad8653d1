/*
 * Runs a payment for one order. doPay checks the order id and opens PayPickerPanel to choose a
 * mode. queryPayParams then asks the server for payment data, and wakeUpPay hands that data to the
 * Alipay PayTask or to the WeChat API. Results reach the BasePay callback as onWakeUpSuccess,
 * onCancel or onError, and doLooperQuery polls the order status to report onFinish or onError.
 * orderId is stored by doPay and read by queryPayParams, the Alipay branch and doLooperQuery, so
 * doPay must run first.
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
 * context hosts the picker dialog and is also handed to PayTask on a worker thread.
 */
class PayHelper(var context: AppCompatActivity, callback: BasePay.PayHelperCallback?) : BasePay(callback) {

    fun doPay(orderId: String) {
        // An empty id reports an error and returns before orderId is overwritten, so an earlier
        // stored id stays in place.
        if (orderId.isEmpty()) {
            callback?.onError("订单标识缺失")
            return
        }
        this.orderId = orderId
        PayPickerPanel(context, object : ISimpleCallback<String> {
            override fun result(data: String) {
                // The panel sends "cancel", "1" or "2". For "2" the WeChat app is checked first,
                // so a missing or outdated app ends in onError without any server call. Any other
                // string is ignored.
                when (data) {
                    "cancel" -> callback?.onCancel()
                    "1" -> queryPayParams(data)
                    "2" -> when {
                        !wxApi.isWXAppInstalled -> callback?.onError("请先安装微信应用")
                        !wxApi.isWXAppSupportAPI -> callback?.onError("请先更新微信应用")
                        else -> queryPayParams(data)
                    }
                }
            }
        }).show("", "2")
    }

    /**
     * 向服务端请求支付的信息
     * @param payType String
     */
    private fun queryPayParams(payType: String) {
        // payMode is the panel's "1" or "2". wakeUpPay, however, branches on the payMode in the
        // server's response, not on this value.
        val params =
            ArrayMap<String, Any>().apply {
                put("orderId", orderId)
                put("payMode", payType)
            }
        Config
            .Http
            .dataApi
            .doPay(params)
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<PayResult>() {
                override fun onSuccess(data: PayResult) {
                    if (data.isSuccess) {
                        // A successful reply with blank data is still treated as an error, because
                        // both payment branches need that data to launch.
                        if (data.data.isNullOrBlank()) {
                            callback?.onError("未获取到支付信息")
                        } else {
                            wakeUpPay(data)
                        }
                    } else {
                        callback?.onError(data.msg ?: "")
                    }
                }

                override fun onFail(error: NetError) {
                    callback?.onError(error.message ?: "")
                }

            })
    }

    /**
     * 拉起微信或支付宝支付
     */
    private fun wakeUpPay(payResult: PayResult) {

        // A payMode other than "1" or "2" launches nothing and calls no callback.
        when (payResult.payMode) {
            "1" -> {
                // payV2 blocks until the Alipay flow returns, so it runs on a new thread. Its
                // result is posted back to the main looper before any callback runs.
                Thread(Runnable {
                    val payInfo = payResult.data ?: ""
                    // 构造PayTask 对象
                    val aliPay = PayTask(context)
                    //调用支付接口，获取支付结果
                    val result = AliResult(aliPay.payV2(payInfo, true))
                    // 回到主线程处理支付结果
                    Handler(Looper.getMainLooper()).post {
                        // Only "9000" reaches onWakeUpSuccess. Every status other than "9000",
                        // "6001" and "4000" is reported with the raw result text.
                        when (result.resultStatus) {
                            "9000" -> callback?.onWakeUpSuccess(orderId)
                            "6001" -> callback?.onCancel()
                            "4000" -> callback?.onError("支付宝${result.memo ?: ""}")
                            else -> callback?.onError("支付失败：${result.result}")
                        }
                    }
                }).start()
            }
            "2" -> {
                // data is parsed as JSON into WxResult, and its mchId becomes the request's
                // partnerId. This branch calls no callback itself.
                val bean =
                    GsonUtils.fromJson(payResult.data ?: "", WxResult::class.java)
                val request = PayReq()
                request.appId = bean.appId
                request.partnerId = bean.mchId
                request.prepayId = bean.prepayId
                request.nonceStr = bean.nonceStr
                request.timeStamp = bean.timeStamp
                request.packageValue = "Sign=WXPay"
                request.sign = bean.sign
                request.extData = "app data"
                // The app id from the response is registered before the request is sent.
                wxApi.registerApp(bean.appId)
                wxApi.sendReq(request)
            }
        }
    }

    /**
     * 轮询查询订单支付状态
     */
    fun doLooperQuery() {
        // These locals are captured by every handler below. Each stop path disposes the whole poll
        // through mDisposable.
        var mDisposable: Disposable? = null
        var count : Int = 0
        var finished = false
        mDisposable = RxUtils.interval(3L, mutableListOf(1, 2, 3, 4, 5))
            .doOnNext {
                // count keeps the latest tick value, and onFail compares it with 5.
                count = it
                Config
                .Http
                .dataApi
                .doLooperQueryOrderStatus(orderId)
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(data: BaseResult) {
                        // Each tick sends its own request, so replies can overlap. finished limits
                        // onFinish to one call even if several success replies arrive.
                        if (data.isSuccess) {
                            //结束Disposable
                            mDisposable?.apply {
                                if (!isDisposed) {
                                    dispose()
                                }
                            }

                            if (!finished){
                                callback?.onFinish(orderId)
                                finished = true
                            }
                        } else {
                            // A non-success reply before tick 5 only shows a toast and waits for
                            // the next tick. On tick 5, polling stops and onError gets the server
                            // message or a default text.
                            if (it != 5) {
                                ToastHelper.DEFAULT.show("支付中")
                            } else {
                                //结束Disposable
                                mDisposable?.apply {
                                    if (!isDisposed) {
                                        dispose()
                                    }
                                }
                                callback?.onError(data.msg ?: "支付失败")
                            }
                        }
                    }

                    // A failed request is ignored until count is 5. count is read when the reply
                    // arrives, so it is the latest tick, not necessarily the tick that sent this
                    // request.
                    override fun onFail(error: NetError) {
                        super.onFail(error)
                        //结束Disposable
                        if (count == 5){
                            mDisposable?.apply {
                                if (!isDisposed) {
                                    dispose()
                                }
                            }
                            callback?.onError(error.message ?: "")
                        }
                    }
                })
            }
            .doOnError {
                // An error in the tick stream itself stops polling and reports the throwable's
                // message after a fixed prefix.
                mDisposable?.apply {
                    if (!isDisposed) {
                        dispose()
                    }
                }
                callback?.onError("支付出问题了！${it.message ?: ""}")
            }
            .doFinally {
                // Runs after completion or error, so the subscription is released on every end
                // path.
                mDisposable?.apply {
                    if (!isDisposed) {
                        dispose()
                    }
                }
            }
            .subscribe()
    }

    /**
     * alipay 解析结果
     * @property resultStatus String? 结果状态 "9000"为支付成功，"4000"为支付失败，"6001"为支付取消
     * @property memo String? 描述信息
     * @property result String? 支付结果数据
     */
    internal class AliResult(rawResult: Map<String, String>?) {
        /**
         * These fields stay null when the map is null or lacks the key.
         */
        var resultStatus: String? = null
        var result: String? = null
        var memo: String? = null

        init {
            if (rawResult != null) {
                // Keys other than resultStatus, result and memo are skipped.
                for (key in rawResult.keys) {
                    when {
                        TextUtils.equals(key, "resultStatus") -> resultStatus =
                            rawResult[key]
                        TextUtils.equals(key, "result") -> result = rawResult[key]
                        TextUtils.equals(key, "memo") -> memo = rawResult[key]
                    }
                }
            }
        }
    }

}
