/*
 * Extends BaseResult with a mutable like count that starts at zero.
 */
package com.selretro.zyc.result

class ZanResult : BaseResult() {
    //点赞数
    var likeNum = 0
}
