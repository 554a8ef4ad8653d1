/*
 * Runs the payment for an existing order. doPay checks the order id and shows a picker, and the
 * chosen mode is sent to the server to fetch launch parameters. wakeUpPay hands those parameters
 * to the WeChat or Alipay SDK. Alipay's status is mapped to success, cancel or error on the main
 * thread, but nothing here reports the WeChat outcome. doLooperQuery then polls the order status
 * up to the fifth emitted value, and it uses the orderId that doPay stored.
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
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class LivePayHelper(context:AppCompatActivity,callback:BasePay.PayHelperCallback?) :BasePay(callback) {

    var context:AppCompatActivity = context
    /**
     * Copies only the resultStatus, result and memo keys from the map returned by payV2 and
     * ignores other keys; a null map leaves all three fields null.
     */
    private class AliResult (rawResult:Map<String, String>?) {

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
    //主要逻辑
    fun doPay(orderId: String) {
        // An empty id returns before the picker opens, so orderId keeps any earlier value.
        if (orderId.isEmpty()){
            callback?.onError("订单标识缺失")
            return
        }
        // Stored before the picker opens, because queryPayParams and doLooperQuery both read it.
        this.orderId = orderId
        PayPickerPanel(context, object :ISimpleCallback<String>{
            override fun result(data: String) {
                // The picker answers "cancel", "2" for WeChat or "1" for Alipay; any other string
                // falls through with no callback at all.
                when(data)
                {
                    "cancel"->
                    {
                        callback?.onCancel()
                    }
                    "2"->{
                        // WeChat's install and API support are checked before the server call, so
                        // a missing or outdated app costs no request.
                        if (!wxApi.isWXAppInstalled) {
                            callback?.onError("请先安装微信应用")
                            return
                        } else if (!wxApi.isWXAppSupportAPI) {
                            callback?.onError("请先更新微信应用")
                            return
                        }
                        queryPayParams(data)
                    }
                    "1"->//支付宝
                    {
                        queryPayParams(data)
                    }
                }
            }
        }).show("","2")
    }
    //查询调起参数
    private fun queryPayParams(payType:String) {
        val data = ArrayMap<String, Any>()
        data.put("orderId",orderId)
        // The picked mode goes to the server; wakeUpPay later branches on the payMode the server
        // sends back.
        data.put("payMode",payType)
        Config.Http.dataApi.doLivePay(data)
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<PayResult>(){
                    override fun onSuccess(data: PayResult) {
                        if (data.isSuccess) {
                            // A successful reply without a data string leaves neither SDK anything
                            // to launch, so it is reported as an error.
                            if (data.data.isNullOrBlank()){
                                callback?.onError("未获取到支付信息")
                                return
                            }
                            //唤醒支付
                            wakeUpPay(data)
                        } else {
                            // A null server message is reported as an empty string.
                            this@LivePayHelper.callback?.onError(data.msg ?: "")
                        }
                    }

                    override fun onFail(error: NetError) {
                        this@LivePayHelper.callback?.onError(error.message ?: "")
                    }
                })
    }

    //唤醒支付
    private fun wakeUpPay(payResult: PayResult) {
        // An unknown payMode launches nothing and fires no callback.
        when (payResult.payMode) {
            "2" -> {//微信
                val result = GsonUtils.fromJson(payResult.data ?: "", WxResult::class.java)
                val req = PayReq()
                req.appId = result.appId
                req.partnerId = result.mchId
                req.prepayId = result.prepayId
                req.nonceStr = result.nonceStr
                req.timeStamp = result.timeStamp
                req.packageValue = "Sign=WXPay"
                req.sign = result.sign
                req.extData = "app data"
                // The app is registered with the server's appId just before sending; the boolean
                // from sendReq is ignored, and no callback fires here for WeChat.
                wxApi.registerApp(result.appId)
                wxApi.sendReq(req)
            }
            "1" -> {//支付宝
                // payV2 blocks until the user leaves the Alipay screen, so it runs on a new
                // thread, and its result is posted to the main looper before any callback runs.
                val runnable = Runnable {
                    // 支付宝 。
                    val alipay = PayTask(context)
                    val result = alipay.payV2(payResult.data ?: "",true)
                    val aliResult = AliResult(result)
                    val resultStatus:String? = aliResult.resultStatus
                    // 回到主线程处理支付结果
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        // 判断resultStatus 为9000则代表支付成功
                        when(resultStatus)
                        {
                            "9000"->{
                                this@LivePayHelper.callback?.onWakeUpSuccess(orderId)
                            }
                            "6001"->{
                                this@LivePayHelper.callback?.onCancel()
                            }
                            "4000"->{
                                this@LivePayHelper.callback?.onError("支付宝${aliResult.memo ?: ""}")
                            }
                            else ->{
                                this@LivePayHelper.callback?.onError("支付失败："+(aliResult.result))
                            }
                        }
                    }
                }
                val payThread = Thread(runnable)
                payThread.start()
            }
        }
    }
    //需要轮询查询支付结果
    fun doLooperQuery(){
        // These locals are captured by every callback below and shared across all ticks of one
        // polling run.
        var mDisposable:Disposable? = null
        var count = 0
        var finished = false
        mDisposable = RxUtils.interval(
                3,
                mutableListOf(1,2,3,4,5))
            .doOnNext(object :Consumer<Int>{
                override fun accept(integer: Int) {
                    // onFail reads count, the latest emitted value, which can be newer than the
                    // tick whose request failed if replies arrive late.
                    count = integer
                    Config.Http.dataApi.doLiveLooperQueryOrderStatus(orderId)
                        .compose(RxUtils.applySchedulers())
                        .subscribe(object :XSubscriber<BaseResult>(){
                            override fun onSuccess(data: BaseResult) {
                                 if (data.isSuccess){
                                    // Disposing stops further ticks, but requests already sent
                                    // still complete.
                                    if (mDisposable?.isDisposed == false){
                                       mDisposable?.dispose()
                                    }
                                     // Guards onFinish against firing twice when more than one
                                     // in-flight request reports success.
                                     if (!finished){
                                         callback?.onFinish(orderId)
                                         finished = true
                                     }

                                }else{
                                    // Before the value 5 a pending status only shows a toast. On 5
                                    // polling stops and the server message, or the default text,
                                    // is reported.
                                    if (integer != 5) {
                                        ToastHelper.DEFAULT.show("支付中")
                                    } else {
                                        if (mDisposable?.isDisposed == false){
                                          mDisposable?.dispose()
                                        }
                                        callback?.onError(data.msg ?:"支付失败")
                                    }
                                }
                            }
                            override fun onFail(error: NetError) {
                                super.onFail(error)
                                // Failures on earlier ticks are swallowed so the next tick simply
                                // retries; only when count is 5 is the error passed on.
                                if (count == 5){
                                    if (mDisposable?.isDisposed == false){
                                        mDisposable?.dispose()
                                    }
                                    callback?.onError(error.message ?: "")
                                }

                            }
                        })
                }
            }).doOnError(object :Consumer<Throwable>{
                override fun accept(e: Throwable) {
                    // An error in the interval stream itself, not in a status request, stops
                    // polling and is reported with its message.
                    if (mDisposable?.isDisposed == false){
                        mDisposable?.dispose()
                    }
                    callback?.onError("支付出问题了！"+(e.message ?:""))
                }
            }).doFinally(object :Action{
                override fun run() {
                    // Runs when the stream completes or errors, so the subscription is released
                    // even when no success arrived.
                    if (mDisposable?.isDisposed == false){
                        mDisposable?.dispose()
                    }
                }
            })
            .subscribe()
    }
}
