/*
 * Shows a list of classifications with exactly one row selected, tracked by index. The selected
 * row shows statusView, theme-coloured text and the baseBackground colour. Other rows use
 * textColor on white. click moves the selection, re-binds every row and returns the chosen item.
 */
package com.selretro.zyc.ui.shop

import android.majiaqi.lib.XConf
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.selretro.zyc.R
import com.selretro.zyc.result.bean.ClassifyEmpty

class ShopClassifyAdapter : XBaseAdapter<ClassifyEmpty>() {

    /**
     * Starting at 0 means the first row is highlighted before any click.
     */
    private var index = 0
    /**
     * Both colours are resolved once from the application context when the adapter is created.
     */
    private val select = ContextCompat.getColor(XConf.context, R.color.themeColor)
    private val unselect = ContextCompat.getColor(XConf.context, R.color.textColor)

    override fun getViewHolder(viewGroup: ViewGroup, i: Int): XViewHolder {
        val view = buildHolderView(viewGroup, R.layout.shop_classify_adapter_view)
        return XViewHolder(view)
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: ClassifyEmpty, position: Int) {
        viewHolder.setText(R.id.tvName, data.classifyName)
            .setVisibility(R.id.statusView, index == position)
            .setTextColor(R.id.tvName, if (index == position) select else unselect)
            .setBackgroundResource(
                R.id.viewGroup,
                if (index == position) R.color.baseBackground else R.color.white
            )
    }

    fun click(index: Int): ClassifyEmpty {
        this.index = index
        notifyDataSetChanged()
        // index must be a valid position in data, or the list access throws.
        return this.data[index]
    }
}
