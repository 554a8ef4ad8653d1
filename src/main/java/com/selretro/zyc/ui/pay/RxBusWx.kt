/*
 * An IBus event carrying a status and message, with the status as its tag.
 */
package com.selretro.zyc.ui.pay

import android.majiaqi.lib.common.event.IBus

class RxBusWx(val status: Int, var msg: String) : IBus.AbsEvent() {

    override fun getTag(): Int = status

}
