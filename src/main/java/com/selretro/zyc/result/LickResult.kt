package com.selretro.zyc.result

class LickResult : BaseResult() {

    var likeNum: Int = 0
}
