/*
 * The app's cache: its internal and external cache folders.
 */
package android.majiaqi.lib.tools.io

import android.content.Context
import java.io.File
import java.util.Locale

object DataCleanManager {

    /**
     * Deletes what each cache folder holds but keeps the folders; listFiles gives null for a
     * missing or unreadable folder, which is then skipped.
     */
    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    /** The size of both cache folders, e.g. "0B", "12.50KB", "3.20MB". */
    fun getTotalCacheSize(context: Context): String {
        // Walks subfolders and adds only regular files; e.g. 1536 bytes falls in the KB branch as
        // "1.50KB".
        val size = cacheDirs(context).sumOf { dir -> dir.walk().filter { it.isFile }.sumOf { it.length() } }.toDouble()
        return when {
            size < 1024 -> "${size.toLong()}B"
            size < 1024 * 1024 -> String.format(Locale.US, "%.2fKB", size / 1024)
            size < 1024 * 1024 * 1024 -> String.format(Locale.US, "%.2fMB", size / 1024 / 1024)
            else -> String.format(Locale.US, "%.2fGB", size / 1024 / 1024 / 1024)
        }
    }

    /**
     * externalCacheDir can be null when external storage is unavailable, so it is left out.
     */
    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)
}
