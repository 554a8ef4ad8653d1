/*
 * Receives JPush callbacks. On a connection with a non-empty registration ID it starts
 * MessageHandle's alias binding, and it forwards custom message extras to MessageHandle. Alias
 * results go back to TagAliasOperatorHelper, which sent the request.
 */
package com.selretro.zyc.jpush

import android.content.Context
import android.majiaqi.lib.XConf
import android.util.Log

import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

class PushTagAndAliasReceiver :JPushMessageReceiver() {

    private val tag = "JPushMessageReceiver"

    override fun onConnected(context: Context?, isConnected: Boolean) {
        super.onConnected(context, isConnected)
        Log.e(tag,"onConnected")
        // Binding runs on every callback that reports connected, so each reconnect sends another
        // alias request with a new sequence number.
        if (isConnected){
            val registrationId:String? = JPushInterface.getRegistrationID(XConf.context)
            // A null or empty ID skips binding until a later successful connection.
            if (!registrationId.isNullOrEmpty()){
                //注册
                MessageHandle.instance.onRegistered()
            }
        }
    }

    override fun onRegister(context: Context?, registrationId: String?) {
        super.onRegister(context, registrationId)
        Log.e(tag,"onRegister"+registrationId!!)
    }

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageOpened(context, message)
    }

    override fun onMessage(context: Context?, customMessage: CustomMessage?) {
        // Null messages are dropped before logging, and only the extra field, not the body, is
        // forwarded.
        if (customMessage == null) return
        Log.e(tag, "[onMessage] " + customMessage)
        val extra = customMessage.extra
        MessageHandle.instance.processCustomMessage(extra)
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        Log.e(tag,"[onAliasOperatorResult] "+ jPushMessage?.alias)
        // Passes the result, possibly null, to the same helper instance that onRegistered used to
        // send the request.
        TagAliasOperatorHelper.instance.onAliasOperatorResult(jPushMessage)
        super.onAliasOperatorResult(context, jPushMessage)
    }

}
