/*
 * Preloads the first 512 KB of each video on one background daemon thread, with tasks keyed by
 * URL. A task downloads into a .download temp file, then renames it to the full cache file if the
 * whole video arrived, or to a .head file if not. getPlayUrl returns a local path only for the
 * full file. pausePreload and resumePreload cancel and restart tasks by page position, and a
 * per-task generation number lets cancel stop a running download.
 */
package com.selretro.zyc.ui.video.player.cache

import android.content.Context
import java.io.File
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * 视频预加载：在后台把每个视频的开头（PRELOAD_LENGTH 字节）下载到缓存目录，
 * 整个视频都已下载时 getPlayUrl 给出本地文件，否则给出原地址
 */
class PreloadManager private constructor(context: Context) {

    private val cacheDir = ProxyVideoCacheManager.getCacheDir(context)
    /**
     * Downloads run one at a time in submission order, and the daemon thread does not keep the
     * process alive.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "video-preload").apply { isDaemon = true }
    }
    private val tasks = LinkedHashMap<String, PreloadTask>()

    /**
     * 开始预加载 position 页的视频
     */
    fun addPreloadTask(url: String?, position: Int) {
        if (url.isNullOrEmpty() || tasks.containsKey(url) || !url.startsWith("http")) return
        val task = PreloadTask(url, position)
        tasks[url] = task
        task.start()
    }

    /**
     * 取消某个视频的预加载
     */
    fun removePreloadTask(url: String?) {
        tasks.remove(url ?: return)?.cancel()
    }

    fun removeAllPreloadTask() {
        tasks.values.forEach { it.cancel() }
        tasks.clear()
    }

    /**
     * 滑动时暂停滑离方向上（position 之后，反向滑动时之前）的预加载
     */
    fun pausePreload(position: Int, isReverseScroll: Boolean) {
        // Forward scrolling cancels tasks before the position and reverse scrolling cancels those
        // after it; at position 5 going forward, tasks 0 to 4 stop.
        tasks.values.filter { if (isReverseScroll) it.position > position else it.position < position }
            .forEach { it.cancel() }
    }

    /**
     * 停下后继续滑动方向上（position 之后，反向滑动时之前）的预加载
     */
    fun resumePreload(position: Int, isReverseScroll: Boolean) {
        // Restarts the other side: at position 5 going forward, tasks 6 and up start again unless
        // one of their files already exists.
        tasks.values.filter { if (isReverseScroll) it.position < position else it.position > position }
            .forEach { it.start() }
    }

    /**
     * 整个视频已缓存时返回本地文件，否则返回原地址
     */
    fun getPlayUrl(url: String): String {
        val file = cacheFile(url)
        // A .head file is never returned, so partly cached videos play from the network.
        return if (file.isFile) file.absolutePath else url
    }

    /** 完整视频的缓存文件 **/
    private fun cacheFile(url: String) = File(cacheDir, md5(url))

    /** 只缓存了开头的文件 **/
    private fun headFile(url: String) = File(cacheDir, md5(url) + ".head")

    /**
     * Signum 1 keeps the digest positive, and padStart restores the leading zeros that BigInteger
     * drops, so every name is 32 hex characters.
     */
    private fun md5(text: String): String =
        BigInteger(1, MessageDigest.getInstance("MD5").digest(text.toByteArray())).toString(16).padStart(32, '0')

    private inner class PreloadTask(val url: String, val position: Int) {
        /** 每次开始或取消加一，旧的下载看到不同就停下 **/
        @Volatile
        private var generation = 0
        private var future: Future<*>? = null

        fun start() {
            // Does nothing while a download is pending or running, or once either cache file
            // exists. After cancel, future is null, so the task can start again.
            if (future?.isDone == false || cacheFile(url).exists() || headFile(url).exists()) return
            val current = ++generation
            future = executor.submit(Runnable { download(current) })
        }

        fun cancel() {
            // Bumping generation stops a running download's loop and makes it discard its data;
            // cancel(true) also interrupts the thread.
            generation++
            future?.cancel(true)
            future = null
        }

        private fun download(current: Int) {
            val temp = File(cacheDir, md5(url) + ".download")
            var connection: HttpURLConnection? = null
            try {
                if (!cacheDir.isDirectory && !cacheDir.mkdirs()) return
                connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT
                connection.readTimeout = TIMEOUT
                connection.setRequestProperty("Range", "bytes=0-${PRELOAD_LENGTH - 1}")
                val code = connection.responseCode
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) return
                // 206 时 Content-Range 末尾是整个文件的长度，200 时是 Content-Length
                val total = if (code == HttpURLConnection.HTTP_PARTIAL) {
                    // A Content-Range of bytes 0-524287/3000000 gives 3000000; a missing header or
                    // a '*' length gives -1.
                    connection.getHeaderField("Content-Range")?.substringAfterLast('/')?.toLongOrNull() ?: -1L
                } else {
                    connection.contentLengthLong
                }
                var read = 0L
                connection.inputStream.use { input ->
                    temp.outputStream().use { output ->
                        val buffer = ByteArray(8 * 1024)
                        while (current == generation && read < PRELOAD_LENGTH) {
                            // Never reads past PRELOAD_LENGTH, even when a 200 reply sends the
                            // whole file.
                            val n = input.read(buffer, 0, minOf(buffer.size.toLong(), PRELOAD_LENGTH - read).toInt())
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            read += n
                        }
                    }
                }
                if (current != generation) return
                // A 300000-byte video that returns all 300000 bytes is whole. With an unknown
                // total, a stream that ends before 512 KB also counts as whole.
                val whole = read == total || (total < 0 && read < PRELOAD_LENGTH)
                temp.renameTo(if (whole) cacheFile(url) else headFile(url))
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                connection?.disconnect()
                // Removes the temp file after a failure or cancel; after a successful rename there
                // is nothing left to delete.
                temp.delete()
            }
        }
    }

    companion object {
        /** 每个视频预加载的长度 **/
        private const val PRELOAD_LENGTH = 512 * 1024L
        private const val TIMEOUT = 10_000

        @Volatile
        private var instance: PreloadManager? = null

        @JvmStatic
        fun getInstance(context: Context): PreloadManager =
            instance ?: synchronized(this) {
                // Keeps only the application context, and the second null check inside the lock
                // ensures a single instance is created.
                instance ?: PreloadManager(context.applicationContext).also { instance = it }
            }
    }
}
