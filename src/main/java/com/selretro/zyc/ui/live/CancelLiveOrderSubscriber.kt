/*
 * Subscriber for the cancel-order request; it only logs the success flag or the network error
 * message.
 */
package com.selretro.zyc.ui.live

import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.util.Log

import com.selretro.zyc.result.BaseResult

class CancelLiveOrderSubscriber() : XSubscriber<BaseResult>() {
    override fun onSuccess(data: BaseResult) {
        Log.e("取消支付", "结果：" + data.isSuccess)
    }

    override fun onFail(error: NetError) {
        Log.e("取消支付", "结果：" + error.message)
    }
}
