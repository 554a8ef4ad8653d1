/*
 * Adapts a TextureRenderView to IRenderView, handing out the wrapped renderer's view as the one to
 * show.
 */
package com.selretro.zyc.ui.video.player

import android.view.View
import com.dueeeke.videoplayer.render.IRenderView
import com.dueeeke.videoplayer.render.TextureRenderView

/**
 * 视频画面：播放器把画面画在包着的 TextureRenderView 上
 */
class PlayerRenderView(private val renderView: TextureRenderView) : IRenderView {

    override fun getView(): View = renderView.view
}
