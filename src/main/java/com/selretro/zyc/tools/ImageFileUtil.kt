/*
 * Base64-encodes image files by reading them whole into memory, and on a background thread logs a
 * file's path, size in KB and decoded pixel dimensions.
 */
package com.selretro.zyc.tools

import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import java.io.File
import java.io.FileInputStream

/**
 *
 * 图片文件工具
 *
 */
object ImageFileUtil {

    /**
     *
     * 图片转成base64字符串
     *
     * @param path 图片路径
     *
     */
    @Throws(Exception::class)
    fun encodeBase64File(path: String): String {
        val f = File(path)
        val inputFile = FileInputStream(f)
        // The buffer size comes from File.length() converted to Int; Base64.DEFAULT output wraps
        // lines, so the string contains line breaks.
        val buffer = ByteArray(f.length().toInt())
        inputFile.read(buffer)
        inputFile.close()
        return Base64.encodeToString(buffer, Base64.DEFAULT)
    }

    /**
     *
     * 图片转成base64字符串
     *
     * @param file 图片
     *
     */
    @Throws(Exception::class)
    fun encodeBase64File(file: File): String {
        // Same as the path overload but takes the File directly.
        val inputFile = FileInputStream(file)
        val buffer = ByteArray(file.length().toInt())
        inputFile.read(buffer)
        inputFile.close()
        return Base64.encodeToString(buffer, Base64.DEFAULT)
    }

    /**
     * 在子线程中打印图片路径、文件大小和尺寸
     * @param file 图片路径
     */
    fun loadImage(file: String) {
        Thread(Runnable {
            // decodeFile returns null for missing or undecodable files, and the size is then
            // logged as (null, null).
            val bitmap = BitmapFactory.decodeFile(file)
            val f = File(file)
            // KB is truncated to an integer: 1536 bytes gives 1.5, which is logged as 1KB.
            val length = f.length().toDouble()
            Log.e("file 大小等信息 ：", "path: $file\n\nlength: ${(length / 1024).toInt()}KB\n\nimage size: (${bitmap?.width}, ${bitmap?.height})")
        }).start()
    }

}
