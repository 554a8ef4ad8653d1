/*
 * Puts one compound drawable on one side of the text at a caller-chosen size and keeps whatever
 * drawables are already on the other three sides.
 */
package com.selretro.zyc.weiget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 可指定图标尺寸的 TextView，direction：0 左 1 上 2 右 3 下
 */
class DrawableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    fun setDrawable(direction: Int, drawable: Drawable?, width: Int, height: Int) {
        // setCompoundDrawables draws each drawable at the bounds it already has, so these bounds
        // set the drawn size; a null drawable clears that side.
        drawable?.setBounds(0, 0, width, height)
        val drawables = compoundDrawables
        // The array is ordered left, top, right, bottom, which matches the direction codes; a
        // direction outside 0..3 throws ArrayIndexOutOfBoundsException.
        drawables[direction] = drawable
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    }
}
