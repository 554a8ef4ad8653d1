/*
 * Binds chat-room IMData items into a single TextView per row. The styling depends on the message
 * type. Ordinary "msg" items become a two-colour span, nickname then content. Every other type
 * becomes a bracketed system line on a transparent background.
 */
package com.selretro.zyc.ui.live.im

import android.graphics.Color
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.selretro.zyc.R
import com.selretro.zyc.ui.live.base.IMData

class LiveMessageAdapter : BaseQuickAdapter<IMData, CommonViewHolder>(R.layout.live_message_adapter_view) {
    override fun convert(helper: CommonViewHolder, data: IMData) {
        // Example: for "typeClose" with nickName "Ann" and content "X", the text is "【Ann】主播X".
        // Any other unknown type gives "【Ann】X".
        when (data.type) {
            "msg" -> {
                val builder = SpannableStringBuilder()
                // The nickname is followed by a full-width colon, and the content is appended
                // right after it.
                val username = SpannableString(data.nickName + "：")
                // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the span's end also takes this
                // colour, while text inserted before its start does not.
                username.setSpan(
                    ForegroundColorSpan(Color.parseColor("#AF9161")),
                    0, username.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                builder.append(username)
                val message = SpannableString(data.content.toString())
                message.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FFFFFF")),
                    0, message.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                builder.append(message)
                // Every branch sets the background because holders are recycled. Otherwise a row
                // could keep the background left by a previous item of another type.
                helper.setText(R.id.tvMessage, builder)
                    .setBackgroundResource(R.id.tvMessage, R.drawable.live_head_bg)
            }
            "typeClose" -> {
                helper.setText(R.id.tvMessage, "【${data.nickName}】主播${data.content}")
                    .setTextColor(R.id.tvMessage, Color.parseColor("#FFF18A"))
                    .setBackgroundColor(R.id.tvMessage, ContextCompat.getColor(context, android.R.color.transparent))
            }
            else -> {
                helper.setText(R.id.tvMessage, "【${data.nickName}】${data.content}")
                    .setTextColor(R.id.tvMessage, Color.parseColor("#FFF18A"))
                    .setBackgroundColor(R.id.tvMessage, ContextCompat.getColor(context, android.R.color.transparent))
            }
        }
    }
}
