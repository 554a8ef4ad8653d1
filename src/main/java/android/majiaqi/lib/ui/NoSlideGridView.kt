/*
 * A GridView that is as tall as all its rows, so it does not scroll inside a scrolling parent.
 */
package android.majiaqi.lib.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridView

class NoSlideGridView(context: Context, attrs: AttributeSet?) : GridView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST))
    }
}
