package com.selretro.zyc.ui.live.view.music

class Music {


    // 歌手
    var singer: String? = null
    // 歌名
    var name: String? = null
    // 时长
    var duration: Int = 0
    // 文件大小
    var size: Long = 0
    // 文件路径
    var path: String? = null
    // 歌曲ID
    var id: Long = 0
    // 歌曲所在专辑ID
    var albumId: Long = 0


    var check = false//是否正在被选择
}
