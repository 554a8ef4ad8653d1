/*
 * Binds each String item of the paged invite list to the tvPhone text view of one row, after
 * passing it through RegularUtils.replaceMobile.
 */
package com.selretro.zyc.ui.my.share

import android.majiaqi.lib.tools.other.RegularUtils
import android.majiaqi.lib.ui.recycle.adapter.CommonLoadMoreAdapter
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import com.selretro.zyc.R

class ShareResultAdapter : CommonLoadMoreAdapter<String>(R.layout.share_result_adapter) {
    override fun onBindMyViewHolder(holder: CommonViewHolder, item: String, position: Int) {
        holder.setText(R.id.tvPhone, RegularUtils.replaceMobile(item))
    }
}
