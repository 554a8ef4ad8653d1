/*
 * ILoader on Glide.
 */
package android.majiaqi.lib.imageloader

import android.graphics.Bitmap
import android.majiaqi.lib.tools.Kits
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import java.io.File

/**
 * Each load method starts a Glide request bound to the target view's lifecycle and hands it to
 * into, which adds the placeholder, the error image and the scale type before loading.
 */
class GlideLoader : ILoader {

    override fun loadNet(target: ImageView, url: String, options: ILoader.Options?) =
        into(Glide.with(target).load(url), target, options)

    override fun loadFile(target: ImageView, file: File, options: ILoader.Options?) =
        into(Glide.with(target).load(file), target, options)

    override fun loadResource(target: ImageView, resId: Int, options: ILoader.Options?) =
        into(Glide.with(target).load(resId), target, options)

    override fun loadCircle(url: String, target: ImageView, options: ILoader.Options?) =
        into(Glide.with(target).load(url).circleCrop(), target, options)

    override fun loadCircle(bitmap: Bitmap, target: ImageView, options: ILoader.Options?) =
        into(Glide.with(target).load(bitmap).circleCrop(), target, options)

    override fun loadCorner(url: String, target: ImageView, radius: Int, options: ILoader.Options?) {
        // The radius is taken as dp and raised to at least 1px, so a radius of 0 still yields
        // RoundedCorners(1).
        val px = Kits.XDimens.dpToPxInt(target.context, radius.toFloat()).coerceAtLeast(1)
        // Glide applies the transforms in order, so the corners are rounded on the already
        // center-cropped image.
        into(Glide.with(target).load(url).transform(CenterCrop(), RoundedCorners(px)), target, options)
    }

    private fun into(request: RequestBuilder<*>, target: ImageView, options: ILoader.Options?) {
        val o = RequestOptions()
        // RES_NONE (-1) leaves that image unset, and null options set neither image.
        if (options != null && options.loadingRes != ILoader.Options.RES_NONE) o.placeholder(options.loadingRes)
        if (options != null && options.errorRes != ILoader.Options.RES_NONE) o.error(options.errorRes)
        // The scale type is set on the view before the load starts; a null scaleType keeps the
        // view's own.
        options?.scaleType?.let { target.scaleType = it }
        request.apply(o).into(target)
    }
}
