/*
 * Extends BaseResult with a read-only, nullable ApkVersion payload initialized to null.
 */
package com.selretro.zyc.result

import com.selretro.zyc.version.ApkVersion

class APKResult : BaseResult() {
    val data: ApkVersion? = null
}
