/*
 * Holds one evaluation of a video, linked by videoId and userId, with an optional ZUser as author.
 */
package com.selretro.zyc.result.bean

class VideoEvaluate {
    var id: String? = null
    var videoId: String? = null
    var userId: String? = null
    var content: String? = null
    var createTime: String? = null
    var user: ZUser? = null

}
