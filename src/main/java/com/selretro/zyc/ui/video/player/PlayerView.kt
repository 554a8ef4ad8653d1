/*
 * Control layer that toggles the cover image as the player state changes. When the player is
 * playing or paused, ivThumb hides only if the container found through this view's parent holds a
 * child. Every other state shows it.
 */
package com.selretro.zyc.ui.video.player

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.player.VideoView
import com.selretro.zyc.R

/**
 * 视频页的控制层（封面、标题、点赞、评论、收藏）：本页在播放时隐藏封面，其余时候显示封面
 */
class PlayerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), IControlComponent {

    override fun getView(): View = this

    override fun onPlayStateChanged(playState: Int) {
        val playing = playState == VideoView.STATE_PLAYING || playState == VideoView.STATE_PAUSED
        findViewById<View>(R.id.ivThumb)?.visibility = if (playing && playsHere()) View.GONE else View.VISIBLE
    }

    /** 播放器放在本页的 container 里时，播放状态才是本页的 **/
    private fun playsHere(): Boolean {
        // Searches the parent's subtree for container; with no parent, no container or an empty
        // container, this returns false.
        val container = (parent as? View)?.findViewById<ViewGroup>(R.id.container)
        return container != null && container.childCount > 0
    }
}
