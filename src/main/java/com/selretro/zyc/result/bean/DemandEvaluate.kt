/*
 * Holds one comment on a demand, with a helper that picks a display name.
 */
package com.selretro.zyc.result.bean

class DemandEvaluate {
    var id: String? = null
    var rName: String? = null
    var name: String? = null
    var content: String? = null
    var purchaseId: String? = null
    var userId: String? = null

    /**
     * Uses rName unless it is null or blank, then name, then the fixed default; a blank rName with
     * a null name gives the default.
     */
    fun getUserName(): String {
        if (rName.isNullOrBlank()) return name ?: "用户"
        return rName ?: "用户"
    }
}
