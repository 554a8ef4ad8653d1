/*
 * Lists recharge amounts as strings and highlights one selected row tracked by index. The selected
 * row gets white text on the selected background, and every other row gets the theme colour on the
 * normal background.
 */
package com.selretro.zyc.ui.my.wallet

import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.text.TextUtils
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.selretro.zyc.R

class RechargeAdapter : XBaseAdapter<String>() {
    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.recharge_adapter_view))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: String, position: Int) {
        viewHolder.setText(R.id.tvPrice,"充${data}元")
                .setTextColor(R.id.tvPrice, ContextCompat.getColor(viewHolder.context, if (index == position) R.color.white else R.color.themeColor))
                .setBackgroundResource(R.id.tvPrice, if (index == position) R.drawable.recharge_btn_selected else R.drawable.recharge_btn_normal)
    }

    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    private var index = 0

    /**
     * Selects by position and returns that amount. notifyDataSetChanged redraws every row so the
     * old highlight clears.
     */
    fun checked(index: Int): String {
        this.index = index
        notifyDataSetChanged()
        return data!![index]
    }

    /**
     * Selects by matching text. With duplicates the last match wins; with no match, index becomes
     * -1 and no row is highlighted.
     */
    fun check(money: String) {
        var index = -1
        data!!.forEachIndexed { i, d ->
            if (TextUtils.equals(d, money))
                index = i
        }
        this.index = index
        notifyDataSetChanged()
    }
}
