/*
 * Binds each cash log record to a row with its remark, time, account number passed through
 * RegularUtils.replaceCenterBank, amount and status name.
 */
package com.selretro.zyc.ui.my.wallet

import android.majiaqi.lib.tools.other.RegularUtils
import android.majiaqi.lib.ui.recycle.adapter.CommonLoadMoreAdapter
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import com.selretro.zyc.R
import com.selretro.zyc.result.bean.CashLog

class ShopCashLogAdapter : CommonLoadMoreAdapter<CashLog>(R.layout.cash_log_adapter_view, R.layout.empty_view) {

    override fun onBindMyViewHolder(holder: CommonViewHolder, item: CashLog, position: Int) {
        // Nullable fields fall back to empty strings, so a missing price or account still shows
        // the surrounding label text.
        holder.setText(R.id.tvTitle, item.remark ?: "")
                .setText(R.id.tvTime, item.createTime ?: "")
                .setText(R.id.tvCardNo, "卡号：${RegularUtils.replaceCenterBank(item.reciprocalAccount ?: "")}")
                .setText(R.id.tvPrice, "提现${item.totalPrice ?: ""}元")
                .setText(R.id.tvStatus, item.statusName)
    }
}
