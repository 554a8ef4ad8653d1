/*
 * Holds one record of a gift sent in a live room, built from a Gift and the LiveRoom it went to.
 */
package com.selretro.zyc.result.bean

import com.selretro.zyc.ui.live.base.LiveRoom
import com.selretro.zyc.ui.live.view.gift.Gift

class GiftLog {

    var id: String? = null
    var userId: String? = null
    var roomId: Long? = null
    var roomUserId: String? = null
    var giftId: String? = null
    var giftAmount = 0
    var giftNum = 0
    var giftTotal: Long = 0

    companion object {
        /**
         * Takes the sender, gift id, unit price and count from the gift, and the room id and owner
         * from the room; giftTotal is taken from gift.getGold() and is not computed here.
         */
        fun build(gift: Gift, room: LiveRoom): GiftLog {
            val log = GiftLog()
            log.userId = gift.userId
            log.roomId = room.roomId
            log.roomUserId = room.userId
            log.giftId = gift.id
            log.giftAmount = gift.giftPrice
            log.giftNum = gift.num
            log.giftTotal = gift.getGold()
            return log
        }
    }
}
