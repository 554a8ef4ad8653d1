/*
 * A factory function that returns a new ActionSheetTools on every invocation.
 */
package com.selretro.zyc.ui.my.publish

import android.majiaqi.lib.ui.picker.ActionSheetTools

internal object DemandActionSheetToolsFactory : () -> ActionSheetTools {

    override fun invoke(): ActionSheetTools {
        return ActionSheetTools()
    }
}
