/*
 * Binds the device's ANDROID_ID as the push alias through TagAliasOperatorHelper and accepts
 * custom message extras, all through one lazily created shared instance.
 */
package com.selretro.zyc.jpush

import android.majiaqi.lib.XConf
import android.provider.Settings
import android.text.TextUtils
import android.util.Log

class MessageHandle{
    fun onRegistered(){
        val machineId: String = Settings.Secure.getString(XConf.context.contentResolver,
                Settings.Secure.ANDROID_ID)
        val alias = TagAliasOperatorHelper.TagAliasBean()
        alias.action = TagAliasOperatorHelper.ACTION_SET
        // Incremented before the call, so each request is passed a sequence number one higher than
        // the last.
        TagAliasOperatorHelper.sequence++
        alias.alias = machineId
        alias.isAliasAction = true
        Log.e("machineId",machineId)
        TagAliasOperatorHelper.instance.handleAction(TagAliasOperatorHelper.sequence,alias)
    }

    fun processCustomMessage(message:String){
        if (TextUtils.isEmpty(message)) return
    }
    companion object{
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            MessageHandle()
        }
    }
}
