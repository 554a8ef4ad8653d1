/*
 * Detaches a view from its ViewGroup parent so it can be added elsewhere; a null view or a parent
 * that is not a ViewGroup is ignored.
 */
package com.selretro.zyc.ui.video.player

import android.view.View
import android.view.ViewGroup

object PlayTools {

    /**
     * 把播放器从原来的页面上取下，才能放进新的页面
     */
    fun removeViewFromParent(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }
}
