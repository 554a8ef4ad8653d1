/*
 * Adapts a label id and name to the picker's LabelData, exposing them as the item id and item
 * name, with resId always 0.
 */
package com.selretro.zyc.result.bean

import android.majiaqi.lib.ui.picker.LabelData

class Label(var labelId: String, var labelName: String) : LabelData() {

    companion object {
    }

    override val itemName: String
        get() = labelName

    override val itemId: String
        get() = labelId

    override val resId: Int
        get() = 0


}
