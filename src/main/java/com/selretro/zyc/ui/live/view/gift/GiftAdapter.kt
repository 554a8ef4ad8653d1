/*
 * Binds each gift to an item_gift cell, showing its type image and its unit price as plain text.
 */
package com.selretro.zyc.ui.live.view.gift

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.selretro.zyc.R

class GiftAdapter(gifts: MutableList<Gift>) : GVPAdapter<Gift>(R.layout.item_gift, gifts) {

    override fun bind(view: View, position: Int, data: Gift) {
        view.findViewById<ImageView>(R.id.giftIcon).setImageResource(data.getImg())
        view.findViewById<TextView>(R.id.giftPrice).text = data.giftPrice.toString()
    }

}
