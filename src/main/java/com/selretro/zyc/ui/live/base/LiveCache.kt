/*
 * Persists live-stream settings in the "live" preference file through SPUtil. It keeps a
 * beauty-filter level, a background music path and its volume, each with a save and a get.
 */
package com.selretro.zyc.ui.live.base

import android.majiaqi.lib.XConf
import android.majiaqi.lib.tools.other.SPUtil

object LiveCache {

    /**
     *美颜保存
     */
    fun saveFaceSeek(process:Int){
        SPUtil.putApply(XConf.context,"faceSeek",process,"live")
    }
    fun getFaceSeek():Int{
        // Defaults to 50 when nothing is saved. The cast assumes the stored value is an Int.
        return SPUtil[XConf.context,"faceSeek",50,"live"] as Int
    }

    /**
     *背景音乐保存
     */
    fun saveMusicFile(path:String){
        SPUtil.putApply(XConf.context,"music",path,"live")
    }
    fun getMusicFile():String{
        return SPUtil[XConf.context,"music","","live"] as String
    }

    /**
     *背景音乐音量保存
     */
    fun saveMusicVolume(volume:Int){
        SPUtil.putApply(XConf.context,"music_volume",volume,"live")
    }
    fun getMusicVolume():Int{
        return SPUtil[XConf.context,"music_volume",50,"live"] as Int
    }
}
