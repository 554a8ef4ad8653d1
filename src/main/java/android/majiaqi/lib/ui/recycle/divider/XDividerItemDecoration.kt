/*
 * Draws a drawable between the items of a vertical (1) or horizontal (0) list; with skipLast
 * there is none after the last item.
 */
package android.majiaqi.lib.ui.recycle.divider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Reserves space and draws the divider below each item when orientation equals
 * RecyclerView.VERTICAL; any other value is treated as horizontal, with the divider to the right.
 */
class XDividerItemDecoration @JvmOverloads constructor(
    context: Context?,
    private val orientation: Int,
    private val drawableRes: Int,
    private val skipLast: Boolean = false
) : RecyclerView.ItemDecoration() {

    /**
     * With a null context the drawable is loaded on first use from the parent's context and cached
     * from then on.
     */
    private var divider: Drawable? = context?.let { ContextCompat.getDrawable(it, drawableRes) }

    private fun divider(parent: RecyclerView): Drawable? =
        divider ?: ContextCompat.getDrawable(parent.context, drawableRes).also { divider = it }

    /**
     * With skipLast, the item at position itemCount - 1 gets no divider; with 5 items, positions 0
     * to 3 get one and position 4 does not.
     */
    private fun hasDivider(view: View, parent: RecyclerView): Boolean =
        !skipLast || parent.getChildAdapterPosition(view) < (parent.adapter?.itemCount ?: 0) - 1

    /** The drawable's thickness; a shape without a size gets 1px. */
    private fun size(d: Drawable): Int =
        (if (orientation == RecyclerView.VERTICAL) d.intrinsicHeight else d.intrinsicWidth).coerceAtLeast(1)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider(parent)
        // Zero offsets when the drawable cannot be loaded, so no gap is left for a divider that
        // will not be drawn.
        if (d == null || !hasDivider(view, parent)) outRect.set(0, 0, 0, 0)
        else if (orientation == RecyclerView.VERTICAL) outRect.set(0, 0, 0, size(d))
        else outRect.set(0, 0, size(d), 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider(parent) ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent)) continue
            if (orientation == RecyclerView.VERTICAL) {
                // The divider starts just past the child's bottom margin, spans the parent's width
                // inside its padding and is size(d) tall.
                val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
                d.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + size(d))
            } else {
                // The horizontal case mirrors the vertical one: it starts past the right margin
                // and spans the height inside the padding.
                val left = child.right + (child.layoutParams as RecyclerView.LayoutParams).rightMargin
                d.setBounds(left, parent.paddingTop, left + size(d), parent.height - parent.paddingBottom)
            }
            // One drawable is given new bounds and drawn for each child in turn.
            d.draw(c)
        }
    }
}
