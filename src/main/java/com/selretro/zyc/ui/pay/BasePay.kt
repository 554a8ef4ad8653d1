/*
 * Shared base for payment helpers. It holds a lazily created WeChat API registered with the app id
 * and the payment mode codes. On construction each instance subscribes to RxBusWx events on the
 * bus and turns each WeChat result code into a call on its callback. Set orderId after
 * construction, since init clears it, and call onDestroy to drop the callback and end the
 * subscription.
 */
package com.selretro.zyc.ui.pay

import android.majiaqi.lib.XConf
import android.majiaqi.lib.common.event.BusProvider
import com.blankj.rxbus.RxBus
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** 已安装的微信是否支持支付 **/
val IWXAPI.isWXAppSupportAPI: Boolean @JvmName("supportsPay") get() = wxAppSupportAPI >= Build.PAY_SUPPORTED_SDK_INT
fun IWXAPI.isWXAppSupportAPI(): Boolean = isWXAppSupportAPI

abstract class BasePay(var callback: PayHelperCallback?) {
    companion object {

        // IWXAPI 是第三方app和微信通信的openapi接口
        val wxApi: IWXAPI by lazy {
            // Created on first access, so XConf.context must already be set by then.
            val api = WXAPIFactory.createWXAPI(XConf.context, wxAK, false)
            // 将应用的appId注册到微信
            api.registerApp(wxAK)
            api
        }
        const val  wxAK="YOUR_WX_APP_ID"
         const val  wxSK="YOUR_WX_APP_SECRET"


        /**
         * Mode codes matching PayResult.payMode: "1" Alipay, "2" WeChat.
         */
        const val aliPay = "1"
        const val wxPay = "2"
    }

    /**
     * 支付回调
     */
    interface PayHelperCallback {
        // 请求终端唤醒成功
        fun onWakeUpSuccess(orderId: String)

        // 支付最终回调
        fun onFinish(orderId: String)

        // 支付异常
        fun onError(msg: String)

        // 支付取消
        fun onCancel()
    }
    var orderId="";

    init {
        // 订阅微信支付结果事件
        BusProvider.getBus().subscribe<RxBusWx>(this, object : RxBus.Callback<RxBusWx>() {
            override fun onEvent(wx:RxBusWx) {

                // ERR_OK calls onWakeUpSuccess, not onFinish, and any code other than ERR_OK and
                // ERR_USER_CANCEL goes to onError.
                when (wx.status) {
                    // 支付成功
                    BaseResp.ErrCode.ERR_OK // 0
                    -> callback?.onWakeUpSuccess(this@BasePay.orderId)
                    // 支付取消
                    BaseResp.ErrCode.ERR_USER_CANCEL // -2
                    -> callback?.onCancel()
                    // 支付异常
                    else -> {
                        val s: String
                        // An empty message gets a generic parameter-error text.
                        if (wx.msg.isEmpty()) {
                            s = "支付异常：参数信息有误"
                        } else {
                            s = "支付异常：" + wx.msg
                        }
                        callback?.onError(s)
                    }
                }
            }
        })

        // The handler reads orderId only when an event arrives, so a value set after construction
        // is the one reported.
        orderId=""
    }


    fun onDestroy() {
        callback = null
        // Unregisters with the same this used as the subscriber when subscribing.
        BusProvider.getBus().unregister(this)
    }


    /**
     * 支付结果返回实体
     */
    class PayResult {
        var payMode: String? = null// 支付类型 1,支付宝，2，微信
        var data: String? = null
        var code: Int = 0//返回码
        var msg: String? = ""
        /**
         * Both forms report success when code is 0; the JVM name keeps the getter apart from
         * isSuccess().
         */
        val isSuccess: Boolean @JvmName("success") get() = code == 0
        fun isSuccess() = code == 0
    }


    /**
     * 微信支付，请求参数
     * 唤醒微信参数
     */

    class WxResult(
        var appId: String,
        var mchId: String,
        var nonceStr: String,
        var sign: String,
        var prepayId: String,
        var timeStamp: String
    )
}
