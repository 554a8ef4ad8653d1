/*
 * Mutable holder for one product evaluation, with every field null until assigned.
 */
package com.selretro.zyc.result.bean

class ProductEvaluate {
    var id: Long? = null
    var userId: Long? = null
    var productId: Long? = null
    var orderId: Long? = null
    var commentContent: String? = null
    var commentImg: String? = null
    /**
     * The creation time is stored as plain text, with no date parsing or format check here.
     */
    var createTime: String? = null
    var userIcon: String? = null
    var userName: String? = null
}
