/*
 * Entry animations for XBaseAdapter rows, each an anim resource.
 */
package android.majiaqi.lib.ui.recycle.adapter

import android.majiaqi.lib.R

enum class AnimationType(val resId: Int) {
    TRANSLATE_FROM_RIGHT(R.anim.common_move_right_in_activity)
}
