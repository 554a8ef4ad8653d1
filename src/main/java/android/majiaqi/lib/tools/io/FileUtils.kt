/*
 * File helpers.
 */
package android.majiaqi.lib.tools.io

import java.io.File

object FileUtils {
    /** Deletes the file or folder with all it holds; true when nothing is left. */
    fun deleteFile(path: String): Boolean {
        val file = File(path)
        return file.deleteRecursively() || !file.exists()
    }
}
