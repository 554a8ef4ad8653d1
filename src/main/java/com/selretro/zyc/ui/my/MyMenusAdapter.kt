/*
 * Binds each MenusTabItem to a menu button: every holder is inflated from the same layout, and
 * binding puts the item's icon on the DrawableTextView at 25dp square and shows its tab name as
 * text.
 */
package com.selretro.zyc.ui.my

import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.selretro.zyc.R
import com.selretro.zyc.result.bean.MenusTabItem
import com.selretro.zyc.weiget.DrawableTextView

class MyMenusAdapter : XBaseAdapter<MenusTabItem>() {

    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.menus_adapter_view))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: MenusTabItem, position: Int) {
        val tv = viewHolder.getView<DrawableTextView>(R.id.menusBtn)
        // The first argument is passed as 1; width and height come from the dp_25 dimension
        // converted to pixels, and toInt drops any fractional part.
        tv.setDrawable(1, ContextCompat.getDrawable(viewHolder.context, data.icon),
            viewHolder.context.resources.getDimension(R.dimen.dp_25).toInt(),
            viewHolder.context.resources.getDimension(R.dimen.dp_25).toInt()
        )
        tv.text = data.tabName
    }

}
