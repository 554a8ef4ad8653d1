/*
 * Plain mutable holder for a notice's id, title, content, remark and creation time, all nullable.
 */
package com.selretro.zyc.result.bean

class Notice {
    var noticeId: String? = null

    var noticeTitle: String? = null

    var createTime: String? = null

    var noticeContent: String? = null

    var remark: String? = null
}
