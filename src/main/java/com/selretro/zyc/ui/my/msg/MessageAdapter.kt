/*
 * Binds message rows in a load-more list, filling the title, content and time texts and a circular
 * sender icon.
 */
package com.selretro.zyc.ui.my.msg

import android.majiaqi.lib.ui.recycle.adapter.CommonLoadMoreAdapter
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder

import com.selretro.zyc.R
import com.selretro.zyc.result.bean.ZMessage

class MessageAdapter : CommonLoadMoreAdapter<ZMessage>(R.layout.message_adapter_view) {

    override fun onBindMyViewHolder(holder: CommonViewHolder, item: ZMessage, position: Int) {
        // Null fields become empty strings, so a recycled row never keeps text from an earlier
        // message.
        holder.setText(R.id.title, item.title ?: "")
            .setText(R.id.content, item.content ?: "")
            .setText(R.id.createTime, item.createTime ?: "")
        holder.loadCircle(R.id.image, item.createIcon ?: "", R.drawable.my_head_img)
    }
}
