/*
 * Fragment base with swipe-back support. The swipe gesture is not played: the view is used as it
 * is and the switch is only kept as a call.
 */
package android.majiaqi.lib.common.base

import android.view.View

abstract class MSwipeBackFragment : MSupportFragment() {

    fun setSwipeBackEnable(enable: Boolean) {}

    fun attachToSwipeBack(view: View): View = view
}
