package com.selretro.zyc.result

import com.selretro.zyc.version.APkVersion

class APKResult : BaseResult() {
    val data: APkVersion? = null
}
