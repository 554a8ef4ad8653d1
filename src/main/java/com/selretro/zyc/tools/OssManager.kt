/*
 * Uploads a local video with an HTTP PUT to the storage URL from resources, using a new background
 * thread for each call. The request body streams the file in chunks and reports progress as it
 * goes. The response status then decides between onSuccess and onFailure. position is passed back
 * unchanged so callers can tell uploads apart, and every listener callback runs off the main
 * thread.
 */
package com.selretro.zyc.tools

import android.content.Context
import android.majiaqi.lib.XConf
import com.selretro.zyc.R
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Okio
import java.io.File

/**
 * 文件上传（对象存储）：把文件 PUT 到存储地址，上传进度与结果经 OnUploadListener 回调
 */
class OssManager private constructor() {
    private val client = OkHttpClient()

    interface OnUploadListener {
        fun onProgress(position: Int, currentSize: Long, totalSize: Long)
        fun onSuccess(position: Int, uploadPath: String, imageUrl: String)
        fun onFailure(position: Int)
    }

    fun uploadVideo(context: Context?, position: Int, path: String, listener: OnUploadListener) {
        val file = File(path)
        // The millisecond prefix keeps repeated file names apart, giving keys such as
        // video/<millis>_clip.mp4.
        val objectKey = "video/${System.currentTimeMillis()}_${file.name}"
        val url = XConf.context.getString(R.string.oss_url) + objectKey
        val body = object : RequestBody() {
            override fun contentType() = MediaType.parse("video/mp4")
            override fun contentLength() = file.length()
            override fun writeTo(sink: BufferedSink) {
                Okio.source(file).use { source ->
                    var written = 0L
                    while (true) {
                        // The loop reads up to 8192 bytes per pass, so a 20000-byte file reports
                        // progress at 8192, 16384 and then 20000.
                        val read = source.read(sink.buffer(), 8192)
                        if (read == -1L) break
                        written += read
                        sink.flush()
                        listener.onProgress(position, written, file.length())
                    }
                }
            }
        }
        Thread {
            try {
                client.newCall(Request.Builder().url(url).put(body).build()).execute().use {
                    // uploadPath receives the object key, and imageUrl receives the full URL.
                    if (it.isSuccessful) listener.onSuccess(position, objectKey, url) else listener.onFailure(position)
                }
            } catch (e: Exception) {
                // Any exception while sending, including one from reading the file, ends in
                // onFailure.
                listener.onFailure(position)
            }
        }.start()
    }

    companion object {
        private val manager by lazy { OssManager() }

        @JvmStatic
        fun getInstance(): OssManager = manager
    }
}
