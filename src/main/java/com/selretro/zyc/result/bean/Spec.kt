/*
 * Holds one spec entry's ids, its price and its inventory count, with price and inventory starting
 * at zero.
 */
package com.selretro.zyc.result.bean

class Spec {
    var id: String? = null
    var sId: String? = null
    var price: Double = 0.0
    var inventory: Int = 0
}
