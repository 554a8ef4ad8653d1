/*
 * Shows each Address in a load-more list with name, phone and address, and registers the edit
 * button for child clicks. The address line is built the same way as Address.addressInfo, and
 * default entries get a styled label in front.
 */
package com.selretro.zyc.ui.my.address

import android.graphics.Color
import android.majiaqi.lib.ui.recycle.adapter.CommonLoadMoreAdapter
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import com.selretro.zyc.R

class AddressAdapter :
    CommonLoadMoreAdapter<Address>(R.layout.address_adapter_view) {

    init {
        addChildClickViewIds(R.id.btnFix)
    }

    override fun onBindMyViewHolder(holder: CommonViewHolder, item: Address, position: Int) {
        holder
            .setText(R.id.tvName, item.contactName)
            .setText(R.id.tvPhone, item.contactPhone)
        val tvAddress: TextView = holder.getView(R.id.tvAddress)
        val sb = item.contactSite + " " + item.contactAddress.replace(item.contactSite, "")
        // Only the value 1 marks a default; any other value shows the plain line.
        if (item.isDefault == 1) {
            // The prefix is seven characters: two spaces, the two-character label and three
            // spaces. Spans cover indices 0 to 6, so the last space before the address stays
            // unstyled.
            val spannableString = SpannableString("  默认   $sb")
            spannableString
                .setSpan(
                    BackgroundColorSpan(Color.parseColor("#F8F1DF")),
                    0,
                    6,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            spannableString
                .setSpan(
                    ForegroundColorSpan(Color.parseColor("#DCB860")),
                    0,
                    6,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            // The second argument true makes 12 a dp size rather than pixels.
            spannableString
                .setSpan(
                    AbsoluteSizeSpan(12, true),
                    0,
                    6,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            tvAddress.text = spannableString
        } else {
            tvAddress.text = sb
        }
    }
}
