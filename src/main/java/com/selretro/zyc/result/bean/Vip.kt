/*
 * Holds one card record: its type, amount, image, name and creation time.
 */
package com.selretro.zyc.result.bean

class Vip {
    var id: String = ""
    var type: String = ""
    var img: String? = ""
    var amount: Double = 0.0
    var cardName: String? = ""
    var createTime: String = ""

}
