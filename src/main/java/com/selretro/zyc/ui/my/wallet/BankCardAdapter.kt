/*
 * Binds each BankCard row in a load-more list. The row background rotates through three colours by
 * position, and the bank name and a masked card number are shown.
 */
package com.selretro.zyc.ui.my.wallet

import android.majiaqi.lib.tools.other.RegularUtils
import android.majiaqi.lib.ui.recycle.adapter.CommonLoadMoreAdapter
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder

import com.selretro.zyc.R
import com.selretro.zyc.result.bean.BankCard

class BankCardAdapter :
    CommonLoadMoreAdapter<BankCard>(R.layout.bank_card_adapter_view, R.layout.empty_view) {
    override fun onBindMyViewHolder(holder: CommonViewHolder, item: BankCard, position: Int) {
        // Colour is picked by position modulo 3, for example position 4 gives 1 and a red
        // background, so the colours cycle blue, red, green.
        when (position % 3) {
            0 -> {
                holder.setBackgroundResource(R.id.background, R.drawable.bank_blue)
            }
            1 -> {
                holder.setBackgroundResource(R.id.background, R.drawable.bank_red)
            }
            2 -> {
                holder.setBackgroundResource(R.id.background, R.drawable.bank_green)
            }
        }
        // Null bank name or card number is shown as an empty string, and the number goes through
        // replaceCenterBank before display.
        holder.setText(R.id.bankName, (item.openingBank ?: ""))
            .setText(
                R.id.bankId, RegularUtils.replaceCenterBank(item.cardNumber ?: "")
            )
    }


}
