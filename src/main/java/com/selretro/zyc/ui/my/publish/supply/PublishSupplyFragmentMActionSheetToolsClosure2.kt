package com.selretro.zyc.ui.my.publish.supply

import android.majiaqi.lib.ui.picker.ActionSheetTools

internal object PublishSupplyFragmentMActionSheetToolsClosure2 : () -> ActionSheetTools {

    override operator fun invoke() = ActionSheetTools()

}
