package com.selretro.zyc.version

/**
 * 服务端版本信息
 */
class ApkVersion {
    var version: String? = ""
    var code: Int = 0
    var versionMessage: String? = ""
    var isForce: Boolean = false
    /** 安装包下载地址 **/
    var url: String? = ""
}
