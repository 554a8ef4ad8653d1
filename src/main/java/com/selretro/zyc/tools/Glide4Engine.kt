/*
 * Glide-backed image engine for the Matisse media picker.
 */
package com.selretro.zyc.tools

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zhihu.matisse.engine.ImageEngine

/**
 * 媒体选择器用 Glide 4 加载缩略图和预览图
 */
class Glide4Engine : ImageEngine {

    override fun loadThumbnail(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, uri: Uri) {
        // Thumbnails load as bitmaps into a resize-by-resize square, center-cropped, with the
        // given placeholder.
        Glide.with(context).asBitmap().load(uri)
            .apply(RequestOptions().override(resize, resize).placeholder(placeholder).centerCrop())
            .into(imageView)
    }

    override fun loadImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
        // Previews are scaled to fit within resizeX by resizeY, without cropping.
        Glide.with(context).load(uri)
            .apply(RequestOptions().override(resizeX, resizeY).fitCenter())
            .into(imageView)
    }
}
