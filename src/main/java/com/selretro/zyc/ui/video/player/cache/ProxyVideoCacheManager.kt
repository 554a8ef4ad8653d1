/*
 * Names the preload cache directory, video-cache under the app's cache dir; clearAllCache deletes
 * that directory with everything in it.
 */
package com.selretro.zyc.ui.video.player.cache

import android.content.Context
import java.io.File

/**
 * 视频预加载缓存目录
 */
object ProxyVideoCacheManager {

    fun getCacheDir(context: Context): File = File(context.applicationContext.cacheDir, "video-cache")

    /**
     * 删除全部已缓存的视频
     */
    fun clearAllCache(context: Context): Boolean = getCacheDir(context).deleteRecursively()
}
