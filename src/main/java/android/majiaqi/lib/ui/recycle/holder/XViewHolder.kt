/*
 * Binds data to one RecyclerView item view through chained setters. Each setter takes a view id,
 * resolves the view through getView's per-holder cache, changes one property and returns the
 * holder so that calls can be strung together. The tree is searched with findViewById only the
 * first time an id is asked for. Clicks on views registered with addOnClickListener all funnel
 * into the single OnItemClick callback stored by setItemClick, which receives the adapter position
 * at click time.
 */
package android.majiaqi.lib.ui.recycle.holder

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.util.Linkify
import android.util.SparseArray
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import java.util.regex.Pattern

/**
 * It is open so that subclasses such as HeadOrFootHolder reuse the full setter set, and
 * mConvertView is the root searched for every id.
 */
open class XViewHolder(private val mConvertView: View) : RecyclerView.ViewHolder(mConvertView) {
    /**
     * This maps view ids to found views. getView fills it lazily and the shown code never removes
     * entries, which works because the holder keeps the same view tree across rebinds.
     */
    private val views: SparseArray<View> = SparseArray<View>()

    /**
     * It is read from the item view on each access and is not stored.
     */
    val context: Context
        get() = mConvertView.context

    /**
     * There is one callback for every view registered with addOnClickListener. It stays null until
     * setItemClick is called, and until then those clicks do nothing.
     */
    private var onItemClick: OnItemClick? = null

    /**
     * The search covers only mConvertView and its descendants. The cast is unchecked, so asking
     * for the wrong view class fails where the caller uses the result.
     */
    private fun <T : View> findView(@IdRes id: Int): T {
        return mConvertView.findViewById<View>(id) as T
    }

    fun <T : View> getView(@IdRes id: Int): T {
        // A first call for an id misses the cache, runs findView and stores the result, so later
        // calls for that id skip the tree search. If an id is absent from the layout, the lookup
        // stores null, and that id is searched again on every call.
        var view = views[id]
        if (view == null) {
            view = findView<View>(id)
            views.put(id, view)
        }
        return view as T
    }

    fun setBackgroundResource(
        @IdRes id: Int,
        resId: Int
    ): XViewHolder {
        getView<View>(id).setBackgroundResource(resId)
        return this
    }

    /**
     * The annotation only quiets lint about the View.setBackground call and adds no runtime
     * version check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    fun setBackground(
        @IdRes id: Int,
        drawable: Drawable
    ): XViewHolder {
        getView<View>(id).background = drawable
        return this
    }

    fun setBackgroundColor(
        @IdRes id: Int,
        color: Int
    ): XViewHolder {
        getView<View>(id).setBackgroundColor(color)
        return this
    }

    fun setTag(
        @IdRes id: Int,
        tag: Any
    ): XViewHolder {
        getView<View>(id).tag = tag
        return this
    }

    fun setTag(
        @IdRes id: Int,
        key: Int,
        tag: Any
    ): XViewHolder {
        // Android requires the key to be a resource id. Keyed tags are kept apart from the plain
        // tag set by the overload above.
        getView<View>(id).setTag(key, tag)
        return this
    }

    fun setVisibility(
        @IdRes id: Int,
        visibility: Int
    ): XViewHolder {
        getView<View>(id).visibility = visibility
        return this
    }

    fun setVisibility(
        @IdRes id: Int,
        isVisible: Boolean
    ): XViewHolder {
        // False maps to GONE, so the view also gives up its layout space. Compare setInvisible,
        // which keeps that space.
        getView<View>(id).visibility = if (isVisible) View.VISIBLE else View.GONE
        return this
    }

    fun setInvisible(
        @IdRes id: Int,
        isVisible: Boolean
    ): XViewHolder {
        // Despite the name, true shows the view. False maps to INVISIBLE, which hides the view but
        // keeps its space in the layout.
        getView<View>(id).visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        return this
    }

    @SuppressLint("ObsoleteSdkInt")
    fun setAlpha(
        @IdRes id: Int,
        alpha: Float
    ): XViewHolder {
        val view = getView<View>(id)
        // From API 11 the alpha property is set directly. On older releases, an AlphaAnimation
        // whose start and end are both alpha runs with fillAfter, which holds the view at that
        // opacity; for example, 0.5f keeps it half transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.alpha = alpha
        } else {
            val va: Animation = AlphaAnimation(alpha, alpha)
            va.fillAfter = true
            view.startAnimation(va)
        }
        return this
    }

    fun setCompoundDrawableLeft(
        @IdRes id: Int,
        drawable: Drawable
    ): XViewHolder {
        // Passing null for the other three sides clears any drawables already there. The Top,
        // Right and Bottom helpers below do the same.
        setCompoundDrawables(id, drawable, null, null, null)
        return this
    }

    fun setCompoundDrawableTop(
        @IdRes id: Int,
        drawable: Drawable
    ): XViewHolder {
        setCompoundDrawables(id, null, drawable, null, null)
        return this
    }

    fun setCompoundDrawableRight(
        @IdRes id: Int,
        drawable: Drawable
    ): XViewHolder {
        setCompoundDrawables(id, null, null, drawable, null)
        return this
    }

    fun setCompoundDrawableBottom(
        @IdRes id: Int,
        drawable: Drawable
    ): XViewHolder {
        setCompoundDrawables(id, null, null, null, drawable)
        return this
    }

    fun setCompoundDrawables(
        @IdRes id: Int,
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?
    ): XViewHolder {
        // TextView.setCompoundDrawables draws each drawable at its existing bounds, so callers
        // must set those bounds first. setCompoundDrawablesWithIntrinsicBounds below sizes the
        // drawables from their intrinsic dimensions instead.
        getView<TextView>(id).setCompoundDrawables(left, top, right, bottom)
        return this
    }

    fun setCompoundDrawablePadding(
        @IdRes id: Int,
        padding: Int
    ): XViewHolder {
        getView<TextView>(id).compoundDrawablePadding = padding
        return this
    }

    fun setCompoundDrawablesWithIntrinsicBounds(
        @IdRes id: Int,
        left: Drawable,
        top: Drawable,
        right: Drawable,
        bottom: Drawable
    ): XViewHolder {
        getView<TextView>(id).setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
        return this
    }

    fun setText(
        @IdRes id: Int,
        @StringRes resId: Int
    ): XViewHolder {
        // Kotlin picks this overload for an Int argument, and the TextView resolves resId as a
        // string resource.
        getView<TextView>(id).setText(resId)
        return this
    }

    fun setText(
        @IdRes id: Int,
        text: CharSequence
    ): XViewHolder {
        getView<TextView>(id).text = text
        return this
    }

    fun setTextColor(
        @IdRes id: Int,
        color: Int
    ): XViewHolder {
        getView<TextView>(id).setTextColor(color)
        return this
    }

    fun setTextColor(
        @IdRes id: Int,
        colors: ColorStateList
    ): XViewHolder {
        getView<TextView>(id).setTextColor(colors)
        return this
    }

    fun setTypeface(
        @IdRes id: Int,
        tf: Typeface
    ): XViewHolder {
        getView<TextView>(id).typeface = tf
        return this
    }

    fun setTypeface(
        @IdRes id: Int,
        tf: Typeface,
        style: Int
    ): XViewHolder {
        getView<TextView>(id).setTypeface(tf, style)
        return this
    }

    fun addLinks(
        @IdRes id: Int
    ): XViewHolder {
        Linkify.addLinks(getView<TextView>(id), Linkify.ALL)
        return this
    }

    fun addLinks(
        @IdRes id: Int,
        mask: Int
    ): XViewHolder {
        // Links are added only to the text present at call time, so call this after setText.
        Linkify.addLinks(getView<TextView>(id), mask)
        return this
    }

    fun addLinks(
        @IdRes id: Int,
        pattern: Pattern,
        scheme: String
    ): XViewHolder {
        // Each match of pattern becomes a link whose URL is scheme followed by the matched text.
        Linkify.addLinks(getView<TextView>(id), pattern, scheme)
        return this
    }

    fun setImageResource(
        @IdRes id: Int,
        resId: Int
    ): XViewHolder {
        getView<ImageView>(id).setImageResource(resId)
        return this
    }

    fun setImageBitmap(
        @IdRes id: Int,
        bitmap: Bitmap
    ): XViewHolder {
        getView<ImageView>(id).setImageBitmap(bitmap)
        return this
    }

    fun setImageDrawable(
        @IdRes id: Int,
        drawable: Drawable
    ): XViewHolder {
        getView<ImageView>(id).setImageDrawable(drawable)
        return this
    }

    fun setProgress(
        @IdRes id: Int,
        progress: Int
    ): XViewHolder {
        // ProgressBar clamps progress into 0..max, so with a max of 100 a value of 150 shows as
        // 100. When changing both values, call setMax first.
        getView<ProgressBar>(id).progress = progress
        return this
    }

    fun setMax(
        @IdRes id: Int,
        max: Int
    ): XViewHolder {
        getView<ProgressBar>(id).max = max
        return this
    }

    fun setRating(
        @IdRes id: Int,
        rating: Float
    ): XViewHolder {
        getView<RatingBar>(id).rating = rating
        return this
    }

    fun setRating(
        @IdRes id: Int,
        rating: Float,
        max: Int
    ): XViewHolder {
        val rate = getView<RatingBar>(id)
        rate.max = max
        rate.rating = rating
        return this
    }

    fun setNumStars(
        @IdRes id: Int,
        numStars: Int
    ): XViewHolder {
        getView<RatingBar>(id).numStars = numStars
        return this
    }

    fun setOnClickListener(
        @IdRes id: Int,
        onClickListener: View.OnClickListener
    ): XViewHolder {
        getView<View>(id).setOnClickListener(onClickListener)
        return this
    }

    fun setOnTouchListener(
        @IdRes id: Int,
        onTouchListener: View.OnTouchListener
    ): XViewHolder {
        getView<View>(id).setOnTouchListener(onTouchListener)
        return this
    }

    fun setOnLongClickListener(
        @IdRes id: Int,
        onLongClickListener: View.OnLongClickListener
    ): XViewHolder {
        getView<View>(id).setOnLongClickListener(onLongClickListener)
        return this
    }

    fun setOnKeyListener(
        @IdRes id: Int,
        onKeyListener: View.OnKeyListener
    ): XViewHolder {
        getView<View>(id).setOnKeyListener(onKeyListener)
        return this
    }

    /**
     * The method save the listener to the item click listener
     *
     */
    fun setItemClick(onItemClick: OnItemClick): XViewHolder {
        // This replaces any earlier callback. Views registered earlier through addOnClickListener
        // pick up the new one because they read the field at click time.
        this.onItemClick = onItemClick
        return this
    }

    fun addOnClickListener(@IdRes id: Int): XViewHolder {
        val view = getView<View>(id)
        // The listener reads onItemClick and adapterPosition when the click happens, so a row that
        // has moved since binding reports its current position. This replaces any listener set on
        // the view through setOnClickListener, and isChild is always true from this path.
        view.setOnClickListener { v -> onItemClick?.onItemClick(v, adapterPosition, true) }
        return this
    }

    /**
     * It receives the clicked view, its adapter position and the isChild flag, which is true for
     * clicks routed through addOnClickListener.
     */
    interface OnItemClick {
        fun onItemClick(view: View, position: Int, isChild: Boolean)
    }
}
