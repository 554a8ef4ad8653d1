/*
 * A factory function that builds a fresh ActionSheetTools on each invocation.
 */
package com.selretro.zyc.ui.my.publish.supply

import android.majiaqi.lib.ui.picker.ActionSheetTools

internal object SupplyActionSheetToolsFactory : () -> ActionSheetTools {

    override operator fun invoke() = ActionSheetTools()

}
