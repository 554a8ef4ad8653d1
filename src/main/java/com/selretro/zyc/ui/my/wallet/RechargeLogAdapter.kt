/*
 * Binds each recharge record to a row showing its labelled order number, creation time, payment
 * method name and amount.
 */
package com.selretro.zyc.ui.my.wallet

import android.majiaqi.lib.ui.recycle.adapter.CommonLoadMoreAdapter
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import com.selretro.zyc.R
import com.selretro.zyc.result.bean.RechargeLog

class RechargeLogAdapter : CommonLoadMoreAdapter<RechargeLog>(R.layout.recharge_log_adapter_view, R.layout.empty_view) {
    override fun onBindMyViewHolder(holder: CommonViewHolder, item: RechargeLog, position: Int) {
        // A null order number or time is shown as empty text.
        holder.setText(R.id.tvOrderNo, "单号：${item.orderNo ?: ""}")
                .setText(R.id.tvTime, item.createTime ?: "")
                .setText(R.id.tvCardNo, "充值方式：${item.payModeName()}")
                .setText(R.id.tvPrice, "充值金额：${item.totalPrice}")
    }
}
