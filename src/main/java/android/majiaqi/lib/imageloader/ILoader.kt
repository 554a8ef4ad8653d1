/*
 * Image loading as the app calls it: from a URL, a file, a resource or a bitmap, plain, circular
 * or with rounded corners (radius in dp). Options name the placeholder shown while loading and
 * the image shown on error; RES_NONE means none.
 */
package android.majiaqi.lib.imageloader

import android.graphics.Bitmap
import android.majiaqi.lib.XConf
import android.widget.ImageView
import java.io.File

interface ILoader {
    fun loadNet(target: ImageView, url: String, options: Options?)
    fun loadFile(target: ImageView, file: File, options: Options?)
    fun loadResource(target: ImageView, resId: Int, options: Options?)
    fun loadCircle(url: String, target: ImageView, options: Options?)
    fun loadCircle(bitmap: Bitmap, target: ImageView, options: Options?)
    fun loadCorner(url: String, target: ImageView, radius: Int, options: Options?)

    class Options(val loadingRes: Int, val errorRes: Int) {
        /** How the target scales the image; null keeps the view's own. */
        var scaleType: ImageView.ScaleType? = null

        fun scaleType(scaleType: ImageView.ScaleType): Options {
            this.scaleType = scaleType
            return this
        }

        companion object {
            const val RES_NONE = -1

            /** The placeholders configured in XConf. */
            fun defaultOptions(): Options = Options(XConf.IL_LOADING_RES, XConf.IL_ERROR_RES)
        }
    }
}
