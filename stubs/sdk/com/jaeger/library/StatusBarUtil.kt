/*
 * Stands in for StatusBarUtil: sets the window's status bar colour (darkened by an alpha of
 * 0..255) or makes the status bar translucent over the content.
 */
package com.jaeger.library

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object StatusBarUtil {

    @JvmStatic
    fun setColorForSwipeBack(activity: Activity, color: Int, statusBarAlpha: Int) {
        val keep = 1 - statusBarAlpha / 255f
        drawStatusBar(activity, Color.rgb(
            (Color.red(color) * keep).toInt(), (Color.green(color) * keep).toInt(), (Color.blue(color) * keep).toInt()))
    }

    @JvmStatic
    fun setTranslucentForImageViewInFragment(activity: Activity, statusBarAlpha: Int, needOffsetView: View?) {
        drawStatusBar(activity, Color.argb(statusBarAlpha, 0, 0, 0))
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // The offset view is moved down by the status bar height so it is not drawn under it.
        needOffsetView?.apply {
            val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            setPadding(paddingLeft, paddingTop + (if (id > 0) activity.resources.getDimensionPixelSize(id) else 0), paddingRight, paddingBottom)
        }
    }

    private fun drawStatusBar(activity: Activity, color: Int) {
        activity.window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = color
        }
    }
}
