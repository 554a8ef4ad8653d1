package com.selretro.zyc.ui.my.publish

import android.majiaqi.lib.ui.picker.ActionSheetTools

internal object PublishDemandFragmentMActionSheetToolsClosure2 : () -> ActionSheetTools {

    override fun invoke(): ActionSheetTools {
        return ActionSheetTools()
    }
}
