/*
 * Holds a recharge option's title and price text, and the title starts with a fixed default.
 */
package com.selretro.zyc.result.bean

class RechargeData {
    var title = "诚挚"
    var price: String = ""
}
