/*
 * Holds one sent gift: its name, numeric type and unit price, the sender's id, name and icon, and
 * a count that defaults to 1. getGold turns count and price into a total, and getImg maps the type
 * to a drawable.
 */
package com.selretro.zyc.ui.live.view.gift

import com.selretro.zyc.R

class Gift(
    var giftName: String,
    var giftType: Int,
    var giftPrice: Int
) {

    var id: String = ""
    var userName: String = ""
    var userIcon: String = ""
    var userId: String = ""

    var num: Int = 1

    fun getGold(): Long {
        // The product is computed as Int and then widened, e.g. num 10 × price 520 = 5200.
        return (num * giftPrice).toLong()
    }

    fun getImg(): Int {
        // Types 1 through 25 each get their own drawable; any other value, including 0 or a
        // negative, shows the type-1 image.
        return when (giftType) {
            1 -> R.drawable.gift001
            2 -> R.drawable.gift002
            3 -> R.drawable.gift003
            4 -> R.drawable.gift004
            5 -> R.drawable.gift005
            6 -> R.drawable.gift006
            7 -> R.drawable.gift007
            8 -> R.drawable.gift008
            9 -> R.drawable.gift009
            10 -> R.drawable.gift010
            11 -> R.drawable.gift011
            12 -> R.drawable.gift012
            13 -> R.drawable.gift013
            14 -> R.drawable.gift014
            15 -> R.drawable.gift015
            16 -> R.drawable.gift016
            17 -> R.drawable.gift017
            18 -> R.drawable.gift018
            19 -> R.drawable.gift019
            20 -> R.drawable.gift020
            21 -> R.drawable.gift021
            22 -> R.drawable.gift022
            23 -> R.drawable.gift023
            24 -> R.drawable.gift024
            25 -> R.drawable.gift025
            else -> R.drawable.gift001
        }
    }

}
