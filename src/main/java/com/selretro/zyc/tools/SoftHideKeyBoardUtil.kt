/*
 * Keeps inputs visible in full-screen activities. A global layout listener on the content's first
 * child compares the bottom of the visible frame with the root height. While the keyboard covers
 * more than a quarter of the screen, the child shrinks to the visible height; otherwise it is
 * restored to MATCH_PARENT.
 */
package com.selretro.zyc.tools

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * 全屏页面弹出软键盘时，把内容高度缩到可见区域，避免输入框被遮挡
 */
class SoftHideKeyBoardUtil private constructor(activity: Activity) {
    /**
     * assistActivity must be called after setContentView, otherwise the content frame has no child
     * to read.
     */
    private val child: View = (activity.findViewById<View>(android.R.id.content) as FrameLayout).getChildAt(0)
    private val params = child.layoutParams as FrameLayout.LayoutParams
    private var usableHeightPrevious = 0

    init {
        child.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
    }

    private fun possiblyResizeChildOfContent() {
        val r = Rect()
        child.getWindowVisibleDisplayFrame(r)
        val usableHeightNow = r.bottom
        // Skipping unchanged heights stops the layout pass that requestLayout triggers from
        // resizing again.
        if (usableHeightNow != usableHeightPrevious) {
            val fullHeight = child.rootView.height
            // 高度差超过四分之一屏幕，认为键盘弹出
            params.height = if (fullHeight - usableHeightNow > fullHeight / 4) usableHeightNow else FrameLayout.LayoutParams.MATCH_PARENT
            child.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    companion object {
        fun assistActivity(activity: Activity) {
            SoftHideKeyBoardUtil(activity)
        }
    }
}
