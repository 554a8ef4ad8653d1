/*
 * Holds the merchant fields for one shop and builds a combined address string from them.
 */
package com.selretro.zyc.result.bean

class Shop {
    var id: String = ""
    var merchantName: String = ""
    var locationMessage: String = ""
    var merchantAddress: String = ""
    var merchantPhone: String? = ""
    var merchantImg: String? = ""
    var remark: String? = ""
    var businessScope: String? = ""
    /**
     * Removes every occurrence of locationMessage from the address before prefixing it, so "City"
     * plus "CityStreet 5" gives "City Street 5".
     */
    fun getAddressInfo(): String {
        return "$locationMessage ${merchantAddress.replace(locationMessage, "")}"
    }

}
