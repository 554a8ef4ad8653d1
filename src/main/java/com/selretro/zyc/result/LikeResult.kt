/*
 * Response carrying a like count that defaults to 0, alongside the base code and message.
 */
package com.selretro.zyc.result

class LikeResult : BaseResult() {

    var likeNum: Int = 0
}
