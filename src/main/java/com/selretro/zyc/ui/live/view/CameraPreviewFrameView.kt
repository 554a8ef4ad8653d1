package com.selretro.zyc.ui.live.view

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet

/**
 * 推流预览画面：MediaStreamingManager 在这个 GLSurfaceView 上绘制相机画面
 */
class CameraPreviewFrameView(context: Context, attrs: AttributeSet?) : GLSurfaceView(context, attrs)
