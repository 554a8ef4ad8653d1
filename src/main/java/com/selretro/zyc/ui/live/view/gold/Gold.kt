/*
 * Mutable holder for one gold entry's id, currency count and amount.
 */
package com.selretro.zyc.ui.live.view.gold

class Gold(
    var id: String,
    var currency: Int,
    var amount: Double
)
