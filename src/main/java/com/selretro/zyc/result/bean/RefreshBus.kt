/*
 * Event for the IBus whose tag equals the status it carries.
 */
package com.selretro.zyc.result.bean

import android.majiaqi.lib.common.event.IBus

class RefreshBus(val status: Int) : IBus.AbsEvent() {

    override fun getTag(): Int {
        return status
    }

    /**
     * Status codes to pass in, readable anywhere but fixed outside the companion.
     */
    companion object {
        var refreshBank = 1
            private set
        var wxPayResult = 2
            private set
    }

}
