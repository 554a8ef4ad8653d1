/*
 * Process start-up runs XConf.init first, because Config reads XConf.context, and then initializes
 * the activity tracker, the IM client and the image compressor.
 */
package com.selretro.zyc

import android.app.Application
import android.majiaqi.lib.XConf
import android.majiaqi.lib.common.base.AppManager
import cn.jpush.im.android.api.JMessageClient
import com.zxy.tiny.Tiny

/**
 * 应用入口：初始化基础库、页面管理、IM 与图片压缩
 */
class ZycApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        XConf.init(this)
        registerActivityLifecycleCallbacks(AppManager)
        JMessageClient.init(this)
        Tiny.getInstance().init(this)
    }
}
