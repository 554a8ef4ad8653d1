/*
 * Builds, sends and receives the custom chat-room messages of a live session, each carried as a
 * string map holding type, content, nickname, version and user id. A sender creates an IMData
 * through one of the companion build functions and then calls sendMsg. sendMsg turns getDataMap
 * into a custom message and, once the send completes, reports it back through SendDispatchEvent
 * according to its type. Incoming content goes through dispatchMessage, which checks the map,
 * drops messages older than a given version and routes the rest to DispatchEvent.
 */
package com.selretro.zyc.ui.live.base

import android.text.TextUtils
import android.util.ArrayMap

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.content.CustomContent
import cn.jpush.im.android.api.content.MessageContent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.Message
import cn.jpush.im.api.BasicCallback

import com.google.gson.Gson
import com.selretro.zyc.config.Config
import com.selretro.zyc.ui.live.view.gift.Gift

/**
 *IM消息数据
 */
class IMData(
    /**
     *数据类型 包含 typeGift 礼物数据
     */
    var type: String = "",
    /**
     *动作内容或者消息文本
     */
    var content: String = "",
    var nickName: String = "",
    var version: String = "0",
    var userId: String = "0"
) {

    /**
     * Every build function uses this constructor. The version is the current time in milliseconds,
     * so it also acts as a timestamp that dispatchMessage compares against its versionSet cutoff.
     * The nickname and user id come from Config.
     */
    constructor(type: String, content: String) : this(
        type,
        content,
        Config.chatImName,
        System.currentTimeMillis().toString(),
        Config.SP["user_Id", ""] as String,
    )

    /**
     * These keys must match the companion key constants that dispatchMessage reads. The user id
     * key is the literal "userId" on both sides and has no constant.
     */
    fun getDataMap(): ArrayMap<String, String> {
        val map = ArrayMap<String, String>()
        map["keyType"] = type
        map["keyContent"] = content
        map["keyNickName"] = nickName
        map["keyVersion"] = version
        map["userId"] = userId
        return map
    }

    /**
     * When conversation is null, no message is created, nothing is sent and dispatchEvent is never
     * called. Otherwise the callback runs after the send finishes and echoes the local message to
     * the sender's own listener.
     */
    fun sendMsg(
        conversation: Conversation?,
        dispatchEvent: SendDispatchEvent?
    ) {
        val msg: Message? = conversation?.createSendCustomMessage(
            getDataMap()
        )

        msg?.setOnSendCompleteCallback(object : BasicCallback() {
            override fun gotResult(code: Int, reason: String) {
                if (dispatchEvent == null) return
                // Any nonzero code counts as a failure and stops here. Code 847002 is reported
                // with a fixed reason text instead of the reason that was passed in.
                if (0 != code) {
                    if (847002 == code) {
                        dispatchEvent.onError("847002", "您已被管理员屏蔽惩罚")
                    } else {
                        dispatchEvent.onError(code.toString(), reason)
                    }
                    return
                }
                // Each matched type calls its own listener method and returns. cancel_focus and
                // focus share onFocus, with false and true. Types without a branch, such as msg,
                // fall through to onMsg.
                when (type) {
                    typeCancelFocus -> {
                        dispatchEvent.onFocus(this@IMData, false)
                        return
                    }
                    typeGift -> {
                        // Gift messages carry the gift as JSON in content, as written by
                        // buildGiftMsg.
                        val gift = Gson().fromJson(
                            content, Gift::class.java
                        )
                        dispatchEvent.onGift(gift)
                        return
                    }
                    typeJoin -> {
                        dispatchEvent.onJoin(this@IMData)
                        return
                    }
                    typeLike -> {
                        dispatchEvent.onLike(this@IMData)
                        return
                    }
                    typeShop -> {
                        dispatchEvent.onEnterShop(this@IMData)
                        return
                    }
                    typeFocus -> {
                        dispatchEvent.onFocus(this@IMData, true)
                        return
                    }
                    typeClose -> {
                        dispatchEvent.onClosePlay(this@IMData)
                        return
                    }
                    typeLeave -> {
                        dispatchEvent.onLeave(this@IMData)
                        return
                    }
                    typePlayerJoin -> {
                        dispatchEvent.onPlayerJoin(this@IMData)
                        return
                    }
                }
                dispatchEvent.onMsg(this@IMData)
            }
        })
        if (msg != null)
            JMessageClient.sendMessage(
                msg
            )
    }

    /**
     * Sends a transparent command to a single account, outside any conversation, with an empty
     * second argument. Its completion callback is empty.
     */
    fun send(account: String, message: String) {
        JMessageClient.sendSingleTransCommand(account, "", message,
            object : BasicCallback() {
                override fun gotResult(code: Int, msg: String?) {
                }
            }
        )
    }

    /**
     *事件分发
     */
    interface DispatchEvent {
        fun onMsg(msg: IMData)
        /**
         * dispatchMessage calls this for typeClose messages.
         */
        fun onCancel(msg: IMData)
        fun onGift(gift: Gift)
        fun onLike(msg: IMData)
        fun onJoin(msg: IMData)
        fun onLeave(msg: IMData)
        /**
         * Receives player_join messages, including those older than the version cutoff.
         */
        fun onJoinByPlayer(msg: IMData)//用户端点连麦
    }

    /**
     * Send-side listener that sendMsg calls once a message it sent completes, so the sender sees
     * its own message.
     */
    interface SendDispatchEvent {
        fun onError(code: String, reason: String?)
        fun onEnterShop(msg: IMData)
        fun onFocus(msg: IMData, enable: Boolean)
        fun onClosePlay(msg: IMData)
        fun onPlayerJoin(msg: IMData)//主播端点连麦
        fun onMsg(msg: IMData)
        fun onGift(gift: Gift)
        fun onLike(msg: IMData)
        fun onJoin(msg: IMData)
        fun onLeave(msg: IMData)
    }

    companion object {

        const val keyType = "keyType"
        const val keyContent = "keyContent"
        const val keyNickName = "keyNickName"
        const val keyVersion = "keyVersion"

        //#region 数据类型
        /**
         *消息
         */
        const val typeMsg = "msg"

        /**
         *关注主播
         */
        const val typeFocus = "focus"

        /**
         *取消关注主播
         */
        const val typeCancelFocus = "cancel_focus"

        /**
         *礼物
         */
        const val typeGift = "typeGift"

        /**
         *进入商店
         */
        const val typeShop = "shop"

        /**
         *加入房间
         */
        const val typeJoin = "join"

        /**
         *主播点连麦
         */
        const val typePlayerJoin="player_join"

        /**
         *离开房间
         */
        const val typeLeave = "typeLeave"

        /**
         *主播下播
         */
        const val typeClose = "typeClose"

        /**
         *点赞
         */
        const val typeLike = "like"

        /**
         * Assumes the content is CustomContent; any other content type makes the cast throw. All
         * five fields must be present and non-empty, and version must parse as a positive Long, or
         * the message is silently dropped. A missing version becomes "0" and is dropped; a
         * non-numeric one makes toLong throw.
         */
        fun dispatchMessage(clientMsg: MessageContent, dispatchEvent: DispatchEvent, versionSet: Long) {
            val custom = clientMsg as CustomContent
            val type = custom.allStringValues?.get(keyType)
            val content = custom.allStringValues?.get(keyContent)
            val nickName = custom.allStringValues?.get(keyNickName)
            val version = (custom.allStringValues?.get(keyVersion) ?: "0").toLong()
            val userId = custom.allStringValues?.get("userId")
            if (type.isNullOrEmpty()) return
            if (content.isNullOrEmpty()) return
            if (nickName.isNullOrEmpty()) return
            if (userId.isNullOrEmpty()) return
            if (version <= 0) return
            val msg = IMData(type, content, nickName, version.toString(),userId)
            // Messages older than versionSet are discarded, except player_join, which still
            // reaches onJoinByPlayer. Example: with versionSet 1000, a join at version 900 is
            // dropped while a player_join at 900 is delivered. At version 1000 both go through the
            // when below.
            if(version<versionSet){//版本过滤
                //容许特殊消息的透传
                if(TextUtils.equals(typePlayerJoin,type))
                    dispatchEvent.onJoinByPlayer(msg)
               return
            }
            // Only gift, leave, close, like, join and player_join have handlers here. shop, focus,
            // cancel_focus and msg all arrive through onMsg.
            when (type) {
                typeGift -> {
                    val gift = Gson().fromJson(
                        content, Gift::class.java
                    )
                    dispatchEvent.onGift(gift)
                    return
                }
                typeLeave -> {
                    dispatchEvent.onLeave(msg)
                    return
                }
                typeClose -> {
                    dispatchEvent.onCancel(msg)
                    return
                }
                typeLike -> {
                    dispatchEvent.onLike(msg)
                    return
                }
                typeJoin -> {
                    dispatchEvent.onJoin(msg)
                    return
                }
                typePlayerJoin->{
                    dispatchEvent.onJoinByPlayer(msg)
                    return
                }
            }
            dispatchEvent.onMsg(msg)
        }

        /**
         * 构建主播点连麦
         */
        fun buildPlayerJoinMsg(): IMData {
            return IMData(typePlayerJoin,"已上线")
        }

        /**
         * 构建主播下播消息
         */
        fun buildCloseMsg(): IMData {
            return IMData(typeClose, "已下播")
        }

        /**
         * 构建进入房间消息
         */
        fun buildJoinMsg(): IMData {
            return IMData(typeJoin, "进入房间")
        }

        /**
         * 构建离开房间消息
         */
        fun buildLeaveMsg(): IMData {
            return IMData(typeLeave, "离开房间")
        }

        /**
         * 构建普通消息
         */
        fun buildMsg(content: String): IMData {
            return IMData(typeMsg, content)
        }

        /**
         * 构建点赞消息
         */
        fun buildZanMsg(): IMData {
            return IMData(typeLike, "任性的赞一个")
        }

        /**
         * 构建礼物消息
         */
        fun buildGiftMsg(gift: Gift): IMData {
            // The gift travels as JSON in content and is parsed back with Gson on both the send
            // echo path and the receive path.
            val json=Gson().toJson(gift)
            return IMData(typeGift, json)
        }

        /**
         * 构建进入商店消息
         */
        fun buildEnterShop(): IMData {
            return IMData(typeShop, "进入店铺")
        }

        /**
         * 构建关注主播消息
         */
        fun buildFocus(): IMData {
            return IMData(typeFocus, "关注了主播")
        }

        /**
         * 构建取消关注关注主播消息
         */
        fun buildCancelFocus(): IMData {
            return IMData(typeCancelFocus, "取消了关注主播")
        }
    }
}
