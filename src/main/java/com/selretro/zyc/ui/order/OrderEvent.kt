/*
 * Carries an order id over the bus to signal an order change; the one-argument constructor sets
 * tag 0, which getTag returns.
 */
package com.selretro.zyc.ui.order

import android.majiaqi.lib.common.event.IBus

/**
 * 订单更新
 */
class OrderEvent : IBus.AbsEvent {

    private val tag: Int

    var orderId: String

    constructor(orderId: String) : this(0, orderId)

    constructor(tag: Int, orderId: String) : super() {
        this.tag = tag
        this.orderId = orderId
    }

    override fun getTag(): Int {
        return tag
    }
}
