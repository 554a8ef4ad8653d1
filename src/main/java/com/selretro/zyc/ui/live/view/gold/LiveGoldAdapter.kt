/*
 * Binds each Gold to an item_glod row, showing its currency count and its amount followed by 元.
 */
package com.selretro.zyc.ui.live.view.gold

import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.selretro.zyc.R

class LiveGoldAdapter(golds: MutableList<Gold>) : BaseQuickAdapter<Gold, CommonViewHolder>(R.layout.item_glod, golds) {
    override fun convert(holder: CommonViewHolder, item: Gold) {
        // amount is a Double, so a value of 6 prints as "6.0元".
        holder.setText(R.id.currency, item.currency.toString())
                .setText(R.id.amount, item.amount.toString() + "元")
    }
}
