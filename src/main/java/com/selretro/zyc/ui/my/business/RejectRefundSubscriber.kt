/*
 * Handles the reply to a reject-refund request: the loading indicator is hidden, a successful
 * result drops the row at the clicked index, and a failed result shows its message.
 */
package com.selretro.zyc.ui.my.business

import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import com.selretro.zyc.result.BaseResult

class RejectRefundSubscriber(private val listener: BusinessOrderChildClickListener, private val position: Int)
    : XSubscriber<BaseResult>()
{
    override fun onSuccess(data: BaseResult) {
        listener.fragment.hideLoading()
        if(data.isSuccess) listener.fragment.mAdapter?.removeData(position)
        else listener.fragment.toast(data.msg)
    }

    override fun onFail(error: NetError) {
        // The base class handles the error before the indicator is hidden.
        super.onFail(error)
        listener.fragment.hideLoading()
    }
}
