package com.selretro.zyc.ui.live.base

/**
 *临时实体
 */
class ChatRoomMember(
    var userId: String,
    var userIcon:String
)
