/*
 * Runs a recharge payment. doPay stores the order id and shows a picker. For Alipay ("1") or
 * WeChat ("2") it fetches server-built payment parameters and passes them to the matching SDK.
 * Alipay's call runs on a worker thread and its status is posted back to the main looper; the
 * WeChat branch only sends the request, and no result is reported from here. doLooperQuery polls
 * the server for the recharge result and reads the orderId that doPay set. Every outcome goes
 * through the optional callback held by BasePay.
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

class RechargeHelper(
    var context: AppCompatActivity,
    callback: PayHelperCallback?
) : BasePay(callback) {

    fun doPay(orderId: String) {
        // An empty id returns an error before the picker appears, so no query ever runs without an
        // order.
        if (orderId.isEmpty()) {
            callback?.onError("订单标识缺失")
            return
        }
        this.orderId = orderId
        //选择支付方式
        PayPickerPanel(context, object : ISimpleCallback<String> {
            override fun result(data: String) {
                // Picker values other than "1", "2" or "cancel" are ignored silently.
                when (data) {
                    "1" -> queryPayParams(data)
                    "2" -> {
                        // Installation is checked before API support, so a missing app reports the
                        // install message and no request goes out.
                        if (Companion.wxApi.isWXAppInstalled) {
                            if (Companion.wxApi.isWXAppSupportAPI) {
                                queryPayParams(data)
                            } else {
                                callback?.onError("请先更新微信应用")
                            }
                        } else {
                            callback?.onError("请先安装微信应用")
                        }
                    }
                    "cancel"->callback?.onCancel()
                }
            }
        }).show("", "2")
    }

    /**获取支付参数*/
    private fun queryPayParams(payType: String) {
        val map = ArrayMap<String, Any>()
        map["orderId"] = orderId
        // The picker value is sent as payMode, but wakeUpPay branches on the payMode in the
        // response, not on this value.
        map["payMode"] = payType
        Config.Http.dataApi
            .getRechargeParams(map)
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<PayResult>() {
                override fun onSuccess(data: PayResult) {
                    // A success flag with blank data is still reported as an error, so wakeUpPay
                    // never receives an empty payload.
                    if (data.isSuccess) {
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

    private fun wakeUpPay(payResult: PayResult) {
        // A payMode other than "1" or "2" starts nothing and reports nothing.
        when (payResult.payMode) {
            "1" -> {
                // payV2 blocks, so it runs off the main thread, and the callback is only called
                // after posting back to the main looper.
                Thread {
                    // orderInfo的获取必须来自服务端
                    val orderInfo = payResult.data ?: ""
                    val alipay = PayTask(context)
                    val result = alipay.payV2(orderInfo, true)
                    // This shadows the outer payResult, so below this line payResult is the parsed
                    // Alipay map, not the server response.
                    val payResult = AliResult(result)
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    Handler(Looper.getMainLooper()).post(Runnable {
                        if (TextUtils.equals(resultStatus, "9000")) {
                            callback?.onWakeUpSuccess(orderId)
                        } else {
                            // Status "9000" means wake-up success and "6001" means cancel. "4000"
                            // reports the memo after the Alipay label, and any other status
                            // reports the raw result string.
                            if (TextUtils.equals(resultStatus, "6001")) {
                                callback?.onCancel()
                            } else {
                                if (TextUtils.equals(resultStatus, "4000")) {
                                    callback?.onError("支付宝${payResult.memo?:""}")
                                } else {
                                    callback?.onError("支付失败：${payResult.result}")
                                }
                            }
                        }
                    })
                }.start()
            }
            "2" -> {
                //唤起微信支付
                val result = GsonUtils.fromJson(payResult.data ?: "", WxResult::class.java)
                val wxPayReq = PayReq()
                wxPayReq.appId = result.appId
                wxPayReq.partnerId = result.mchId
                wxPayReq.prepayId = result.prepayId
                wxPayReq.nonceStr = result.nonceStr
                wxPayReq.timeStamp = result.timeStamp
                wxPayReq.packageValue = "Sign=WXPay"
                wxPayReq.sign = result.sign
                wxPayReq.extData = "app data"
                // The app id from this response is registered right before sending, so the request
                // uses the id the server returned.
                Companion.wxApi.registerApp(result.appId)
                Companion.wxApi.sendReq(wxPayReq)
            }
        }
    }

    /**轮询支付结果，最多查询5次*/
    fun doLooperQuery() {
        // The nested subscriber captures count and finished; count holds the latest tick so that
        // onFail can recognise the fifth attempt.
        var mDisposable: Disposable? = null
        var count = 0
        var finished = false
        // Each value from the list 1 to 5 starts one result query, and the value 5 marks the last
        // attempt in both failure branches.
        mDisposable = RxUtils.interval(3, mutableListOf(1, 2, 3, 4, 5))
            .doOnNext {
                // Queries run asynchronously, so a slow earlier failure may read a count that a
                // later tick has already advanced to 5.
                count = it
                Config.Http.dataApi
                    .getRechargeResult(orderId)
                    .compose(RxUtils.applySchedulers())
                    .subscribe(object : XSubscriber<BaseResult>() {
                        override fun onSuccess(data: BaseResult) {
                            if (data.isSuccess) {
                                // Disposing stops further ticks once the server reports success.
                                // The finished flag keeps onFinish to a single call even if
                                // several in-flight queries succeed.
                                if (mDisposable != null && !mDisposable!!.isDisposed) {
                                    mDisposable?.dispose()
                                }
                                if (!finished) {
                                    callback?.onFinish(orderId)
                                    finished = true
                                }
                            } else {
                                //支付失败
                                if (it != 5) {
                                    ToastHelper.DEFAULT.show("支付中")
                                } else {
                                    if (mDisposable != null && !mDisposable!!.isDisposed) {
                                        mDisposable?.dispose()
                                    }
                                    callback?.onError(data.msg ?:"支付失败")
                                }
                            }
                        }

                        override fun onFail(error: NetError) {
                            super.onFail(error)
                            // Network failures before count reaches 5 are not reported to the
                            // callback beyond what super.onFail does.
                            if (count == 5) {
                                if (mDisposable != null && !mDisposable!!.isDisposed) {
                                    mDisposable?.dispose()
                                }
                                callback?.onError(error.message ?:"")
                            }
                        }
                    })
            }
            .doOnError {
                if (mDisposable != null && !mDisposable!!.isDisposed) {
                    mDisposable?.dispose()
                }
                // A stream error ends polling early and is reported with a fixed prefix.
                callback?.onError("支付出问题了！${it.message?:""}")
            }
            .doFinally {
                // The same guarded dispose releases the subscription however the stream ends.
                if (mDisposable != null && !mDisposable!!.isDisposed) {
                    mDisposable?.dispose()
                }
            }
            .subscribe()
    }

    /**
     * Copies the three known keys from the Alipay result map. A null map or a missing key leaves
     * that field null, and other keys are ignored.
     */
    internal class AliResult(rawResult: Map<String, String>?) {
        var resultStatus: String? = null
        var result: String? = null
        var memo: String? = null

        init {
            if (rawResult != null) {
                for (key in rawResult.keys) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = rawResult[key]
                    } else if (TextUtils.equals(key, "result")) {
                        result = rawResult[key]
                    } else if (TextUtils.equals(key, "memo")) {
                        memo = rawResult[key]
                    }
                }
            }
        }
    }
}
