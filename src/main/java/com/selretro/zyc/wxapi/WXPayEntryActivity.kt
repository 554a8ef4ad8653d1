/*
 * Turns WeChat SDK callback intents into bus events: each intent goes to the IWXAPI client, which
 * calls back onResp, where a payment result is posted as RxBusWx and the activity closes.
 */
package com.selretro.zyc.wxapi

import android.content.Intent
import android.majiaqi.lib.common.activity.CommonActivity
import android.majiaqi.lib.common.event.BusProvider
import android.os.Bundle

import com.selretro.zyc.ui.pay.RxBusWx
import com.tencent.mm.opensdk.constants.ConstantsAPI.COMMAND_PAY_BY_WX
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付回调
 */
class WXPayEntryActivity : CommonActivity(), IWXAPIEventHandler {
    private var api: IWXAPI ? = null

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {

    }

    override fun bindEvent() {

    }

    override fun contentViewId(): Int {
        // The client is created, and the launching intent first handed to it, inside this
        // layout-id request from the base class.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        api ?. handleIntent(intent, this)
        return 0
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls see it rather than the launching one.
        setIntent(intent)
        api ?. handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {}
    override fun onResp(resp: BaseResp) {
        when (resp.type) {
            COMMAND_PAY_BY_WX -> {
                // A null error string becomes empty; every response, payment or not, ends by
                // finishing the activity.
                BusProvider.getBus().post(RxBusWx(resp.errCode, resp.errStr ?: ""))
                finish()
            }
            else -> finish()
        }
    }

}
