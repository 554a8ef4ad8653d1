/*
 * Holds process-wide mutable settings in a singleton that other classes read directly, for example
 * CommonActivity reading the integration toggles and transition animations. The configure methods
 * return XConf so calls can be chained after init. init must run before getContext, which
 * otherwise throws. Later assignments to the fields take effect for any code that reads them
 * afterwards.
 */
package android.majiaqi.lib

import android.app.Application
import android.content.Context
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.tools.Kits

/**
 * Description: 全局配置
 *
 */

object XConf {

    /**
     * Holds the Application handed to init; it stays null until init receives a non-null value.
     */
    private var app: Application? = null

    /**
     * Returns the application context of the stored Application, or throws a RuntimeException
     * telling the caller to run XConf.init from the application first.
     */
    val context: Context get() = if (app != null) app!!.applicationContext else
        throw RuntimeException("请先调用XConf.init() 在 application中")

    /**
     * 基础配置
     */
    var LOG = true
    var LOG_TAG = "XCommon"

    var CACHE_SP_NAME = "config"
    var CACHE_DISK_DIR = "cache"

    /**
     * Both the loading and the error placeholder default to ILoader.Options.RES_NONE.
     */
    var IL_LOADING_RES = ILoader.Options.RES_NONE
    var IL_ERROR_RES = ILoader.Options.RES_NONE

    /**
     * The defaults are the same horizontal slide set that routerHorizontalAnim applies.
     */
    var enterAnim2Start = R.anim.common_move_right_in_activity
    var exitAnim2Start = R.anim.common_move_left_out_activity
    var enterAnim2Finish = R.anim.common_move_left_in_activity
    var exitAnim2Finish = R.anim.common_move_right_out_activity

    // 开发模式
    var DEV = true

    /**
     * 集成库配置
     */
    var rxBusEnable = true
    var immerseUiEnable = true
    var swipeBackEnable = true
    var swipeBackEnable2Fragment = true

    @JvmStatic
    fun init(app: Application?): XConf {
        // The first non-null app is kept and later calls do not replace it, while a null argument
        // leaves the field null so getContext still throws.
        if (this.app == null) this.app = app
        return this
    }

    /**
     * 自定义LOG
     */
    fun configLog(log: Boolean, logTag: String): XConf {
        LOG = log
        // LOG is always assigned, but the tag is replaced only when Kits.XEmpty.check returns
        // false for it, so the previous tag is otherwise kept.
        if (!Kits.XEmpty.check(logTag)) LOG_TAG = logTag
        return this
    }

    /**
     * 自定义缓存
     */
    fun configCache(spName: String, diskDir: String): XConf {
        // Each name is replaced independently, so a rejected spName still lets a valid diskDir
        // through.
        if (!Kits.XEmpty.check(spName)) CACHE_SP_NAME = spName
        if (!Kits.XEmpty.check(diskDir)) CACHE_DISK_DIR = diskDir
        return this
    }

    /**
     * 开发模式
     */
    fun devMode(isDev: Boolean): XConf {
        this.DEV = isDev
        return this
    }

    fun routerVerticalAnim(): XConf {
        // Enter from the bottom on start and leave toward the bottom on finish, with the silent
        // animation on the other side of each pair.
        routerAnim(R.anim.common_bottom_in, R.anim.common_bottom_silent, R.anim.common_bottom_silent, R.anim.common_bottom_out)
        return this
    }

    fun routerHorizontalAnim(): XConf {
        routerAnim(R.anim.common_move_right_in_activity, R.anim.common_move_left_out_activity, R.anim.common_move_left_in_activity, R.anim.common_move_right_out_activity)
        return this
    }

    fun routerAnim(enterAnim2Start: Int, exitAnim2Start: Int, enterAnim2Finish: Int, exitAnim2Finish: Int): XConf {
        this.enterAnim2Start = enterAnim2Start
        this.exitAnim2Start = exitAnim2Start
        this.enterAnim2Finish = enterAnim2Finish
        this.exitAnim2Finish = exitAnim2Finish
        return this
    }

    /**
     * Unlike the other configure methods this returns Unit, so it has to be the last call in a
     * chain.
     */
    fun initLib(rxBusEnable: Boolean,
                immerseUiEnable: Boolean,
                swipeBackEnable: Boolean,
                swipeBackEnable2Fragment: Boolean) {
        this.rxBusEnable = rxBusEnable
        this.immerseUiEnable = immerseUiEnable
        this.swipeBackEnable = swipeBackEnable
        this.swipeBackEnable2Fragment = swipeBackEnable2Fragment
    }
}
