/*
 * A bus event announcing that an order changed, carrying its id and an integer tag that getTag
 * returns; the one-argument constructor uses tag 0.
 */
package com.selretro.zyc.ui.my.business

import android.majiaqi.lib.common.event.IBus

class BusinessOrderEvent : IBus.AbsEvent {

    private val tag: Int

    var orderId: String = ""

    constructor(orderId: String) : super() {
        this.tag = 0
        this.orderId = orderId
    }

    constructor(tag: Int, orderId: String) : super() {
        this.tag = tag
        this.orderId = orderId
    }

    override fun getTag(): Int {
        return tag
    }
}
