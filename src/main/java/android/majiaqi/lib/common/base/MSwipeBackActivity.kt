/*
 * Activity base of the library: an RxAppCompatActivity that holds the fragment stack of its
 * container (see MSupportFragment). Back pops the top fragment of the stack, and at the root
 * finishes the activity. Swipe-back and fragment transitions are not played.
 */
package android.majiaqi.lib.common.base

import androidx.fragment.app.Fragment
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.anim.FragmentAnimator

abstract class MSwipeBackActivity : RxAppCompatActivity() {

    fun setSwipeBackEnable(enable: Boolean) {}

    open fun onCreateFragmentAnimator(): FragmentAnimator = FragmentAnimator()

    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) {
        supportFragmentManager.beginTransaction()
            .add(containerId, toFragment as Fragment, STACK + toFragment.javaClass.name).commitSync()
    }

    fun <T : ISupportFragment> findFragment(fragmentClass: Class<T>): T? = supportFragmentManager.find(fragmentClass)

    override fun onBackPressed() {
        val top = supportFragmentManager.stack().lastOrNull()
        if (top != null) top.pop() else super.onBackPressed()
    }
}
