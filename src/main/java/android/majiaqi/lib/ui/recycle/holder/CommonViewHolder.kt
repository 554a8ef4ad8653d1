/*
 * Extends the BaseViewHolder of the BaseRecyclerViewAdapterHelper library with chained helpers
 * that load network images through ILFactory's loader, toggle visibility, set text and attach
 * click listeners. Each helper looks up the view with the base class's getView, changes it and
 * returns this, so one bind call can chain several steps.
 */
package android.majiaqi.lib.ui.recycle.holder

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.IdRes

import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CommonViewHolder(view: View) : BaseViewHolder(view) {

    fun loadImageViewNet(id: Int, url: String, error: Int, radius: Int): CommonViewHolder {
        val imageView: ImageView = getView(id)
        // A radius above zero picks the rounded-corner load. For example, 8 gives corners of
        // radius 8, while 0 or a negative value falls back to a plain loadNet. The same error
        // resource fills both Options arguments.
        if (radius > 0) {
            ILFactory.getLoader().loadCorner(url, imageView, radius, ILoader.Options(error, error))
        } else {
            ILFactory.getLoader().loadNet(imageView, url, ILoader.Options(error, error))
        }
        return this
    }

    fun loadCircle(id: Int, url: String, error: Int): CommonViewHolder {
        val imageView: ImageView = getView(id)
        ILFactory.getLoader().loadCircle(url, imageView, ILoader.Options(error, error))
        return this
    }

    fun setVisibility(@IdRes id: Int, isVisible: Boolean): CommonViewHolder {
        val view = getView<View>(id)
        // False maps to GONE, so the view also gives up its layout space.
        view.visibility = if (isVisible) View.VISIBLE else View.GONE
        return this
    }

    override fun setText(@IdRes id: Int, text: CharSequence?): CommonViewHolder {
        val view = getView<TextView>(id)
        view.text = text
        return this
    }

    fun setOnClickListener(@IdRes id: Int, onClickListener: View.OnClickListener): CommonViewHolder {
        getView<View>(id).setOnClickListener(onClickListener)
        return this
    }
}
