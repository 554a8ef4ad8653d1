/*
 * Tests the two activities the WeChat SDK opens in the app after a payment, a share or a sign-in.
 * One test shows that the sign-in and share entry, started with an empty intent, just finishes.
 * The other builds three genuine pay answers with the SDK's own MMessageActV2 channel, each from a
 * context posing as WeChat. It checks that the open PayHelper hears them in order as success,
 * cancel and an error message.
 */
package com.selretro.zyc

import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.selretro.zyc.ui.pay.BasePay
import com.selretro.zyc.ui.pay.PayHelper
import com.selretro.zyc.wxapi.WXEntryActivity
import com.selretro.zyc.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 72 and 73: WeChat answers a payment, a share or a sign-in by opening the app's wxapi activities. */
@RunWith(RobolectricTestRunner::class)
class WxCallbackTest : AppTest() {

    @Test
    fun theWeChatEntryClosesWithNothingToHandOn() {
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, Intent()).setup().get()
        assertTrue(entry.isFinishing)
    }

    @Test
    fun payAnswersReachTheOpenPayHelperAsSuccessCancelOrError() {
        val heard = mutableListOf<String>()
        // The activity is only created, not set up, since PayHelper needs it only as a context and
        // an owner.
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        val helper = PayHelper(screen, object : BasePay.PayHelperCallback {
            override fun onWakeUpSuccess(orderId: String) { heard += "success" }
            override fun onFinish(orderId: String) { heard += "finish" }
            override fun onError(msg: String) { heard += msg }
            override fun onCancel() { heard += "cancel" }
        })
        // Codes 0, -2 and -1 give success, cancel and error; only the error carries text, which
        // reaches onError as 支付异常： followed by the SDK's errStr.
        for ((code, text) in listOf(0 to "", -2 to "", -1 to "签名错误")) {
            val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, fromWeChat(code, text)).setup().get()
            settle(200)
            assertTrue(entry.isFinishing)
        }
        // The helper is released only after all three answers have arrived, so each of them must
        // reach the open helper in turn.
        helper.onDestroy()
        assertEquals(listOf("success", "cancel", "支付异常：签名错误"), heard)
    }

    /** The intent WeChat sends back after a payment, built by the pay SDK's own channel as the WeChat app does. */
    private fun fromWeChat(code: Int, text: String): Intent {
        val app = RuntimeEnvironment.getApplication()
        // The SDK takes the caller's package name from its context, so this wrapper makes the
        // message appear to come from WeChat's package.
        val weChat = object : ContextWrapper(app) {
            override fun getPackageName() = "com.tencent.mm"
        }
        MMessageActV2.send(weChat, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            bundle = Bundle().also {
                PayResp().apply { errCode = code; errStr = text }.toBundle(it)
                it.putString("wx_token_key", "com.tencent.mm.openapi.token")
            }
        })
        // MMessageActV2.send starts the entry activity from the application context; Robolectric
        // records that start instead of running it, and the recorded intent is returned.
        return shadowOf(app).nextStartedActivity
    }
}
