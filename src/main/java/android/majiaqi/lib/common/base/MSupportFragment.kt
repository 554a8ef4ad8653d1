/*
 * Base fragment of the library: an RxFragment that takes part in a fragment stack.
 * The stack of a container is the list of fragments added there by loadRootFragment or start,
 * in their order (marked by the STACK tag); only its top is shown. start pushes onto the stack
 * that holds this fragment or, for a child such as a tab, its nearest ancestor on a stack.
 * pop/popTo remove from the top, show the new top and hand each removed fragment's result to the
 * fragment that started it for a result. loadMultipleRootFragment and showHideFragment keep tabs
 * in the child fragment manager. onSupportVisible runs whenever the fragment becomes visible
 * (resumed, not hidden, parent visible), onLazyInitView and onEnterAnimationEnd once before the
 * first of them. start's transactions run at once; pop and popTo run once the work already posted
 * to the main thread has run (as a dialog's posted dismiss), as the fragments' own queue does.
 */
package android.majiaqi.lib.common.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.components.support.RxFragment
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportHelper

internal const val STACK = "stack:"

internal fun FragmentManager.stack(): List<MSupportFragment> =
    fragments.filter { it is MSupportFragment && it.tag?.startsWith(STACK) == true }.map { it as MSupportFragment }

/** Runs the transaction now; inside another transaction of the same manager it is queued instead. */
internal fun FragmentTransaction.commitSync() {
    try {
        commitNowAllowingStateLoss()
    } catch (e: IllegalStateException) {
        commitAllowingStateLoss()
    }
}

internal fun <T : ISupportFragment> FragmentManager.find(fragmentClass: Class<T>): T? =
    fragments.firstOrNull { fragmentClass.isInstance(it) }?.let { fragmentClass.cast(it) }

abstract class MSupportFragment : RxFragment(), ISupportFragment {

    /** The host activity; every activity of the app is an RxAppCompatActivity. */
    lateinit var _mActivity: RxAppCompatActivity
        private set

    private var savedState: Bundle? = null
    private var resumed = false
    private var supportVisible = false
    private var lazyInitDone = false
    private var resultTarget: MSupportFragment? = null
    private var requestCode = 0
    private var resultCode = Activity.RESULT_CANCELED
    private var resultData: Bundle? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        _mActivity = context as RxAppCompatActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedState = savedInstanceState
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        dispatchVisible()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        dispatchVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        dispatchVisible()
    }

    private fun dispatchVisible() {
        val parent = parentFragment
        val visible = resumed && !isHidden &&
                (parent == null || (parent as? MSupportFragment)?.supportVisible ?: !parent.isHidden)
        if (visible == supportVisible) return
        supportVisible = visible
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true
                onLazyInitView(savedState)
                onEnterAnimationEnd(savedState)
            }
            onSupportVisible()
        }
        if (isAdded) childFragmentManager.fragments.forEach { (it as? MSupportFragment)?.dispatchVisible() }
    }

    open fun onLazyInitView(savedInstanceState: Bundle?) {}

    open fun onEnterAnimationEnd(savedInstanceState: Bundle?) {}

    open fun onSupportVisible() {}

    open fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {}

    /** Kept until this fragment is popped, then handed to the fragment that started it for a result. */
    fun setFragmentResult(resultCode: Int, bundle: Bundle?) {
        this.resultCode = resultCode
        resultData = bundle
    }

    fun start(toFragment: ISupportFragment) = push(toFragment, null, false)

    fun startForResult(toFragment: ISupportFragment, requestCode: Int) = push(toFragment, requestCode, false)

    fun startWithPop(toFragment: ISupportFragment) = push(toFragment, null, true)

    /** Removes the top of the stack; at its root the activity finishes. */
    open fun pop() {
        val fm = stackHost().parentFragmentManager
        val activity = _mActivity
        main.post {
            val stack = fm.stack()
            if (stack.size > 1) popDownTo(fm, stack, stack.size - 2) else activity.finish()
        }
    }

    fun popTo(targetFragmentClass: Class<*>, includeTargetFragment: Boolean) {
        val fm = stackHost().parentFragmentManager
        main.post {
            val stack = fm.stack()
            val top = stack.indexOfLast { targetFragmentClass.isInstance(it) } - if (includeTargetFragment) 1 else 0
            if (top >= 0) popDownTo(fm, stack, top)
        }
    }

    /** This fragment or its nearest ancestor that is on a stack. */
    private fun stackHost(): MSupportFragment {
        var f: Fragment? = this
        while (f != null) {
            if (f is MSupportFragment && f.tag?.startsWith(STACK) == true) return f
            f = f.parentFragment
        }
        return this
    }

    private fun push(toFragment: ISupportFragment, requestCode: Int?, popHost: Boolean) {
        val host = stackHost()
        val fm = host.parentFragmentManager
        val to = toFragment as MSupportFragment
        if (requestCode != null) {
            to.resultTarget = this
            to.requestCode = requestCode
        }
        val transaction = fm.beginTransaction().add(host.id, to, STACK + to.javaClass.name)
        fm.stack().lastOrNull()?.let { transaction.hide(it) }
        if (popHost) transaction.remove(host)
        transaction.commitSync()
        if (popHost) host.deliverResult()
    }

    private val main = android.os.Handler(android.os.Looper.getMainLooper())

    private fun popDownTo(fm: FragmentManager, stack: List<MSupportFragment>, top: Int) {
        val removed = stack.subList(top + 1, stack.size)
        if (removed.isEmpty()) return
        val transaction = fm.beginTransaction()
        removed.forEach { transaction.remove(it) }
        transaction.show(stack[top]).commitSync()
        removed.asReversed().forEach { it.deliverResult() }
    }

    private fun deliverResult() {
        val target = resultTarget ?: return
        resultTarget = null
        if (target.isAdded) target.onFragmentResult(requestCode, resultCode, resultData)
    }

    fun loadMultipleRootFragment(containerId: Int, showPosition: Int, vararg toFragments: ISupportFragment) {
        val transaction = childFragmentManager.beginTransaction()
        toFragments.forEachIndexed { i, f ->
            transaction.add(containerId, f as Fragment, f.javaClass.name)
            if (i != showPosition) transaction.hide(f)
        }
        transaction.commitSync()
    }

    fun showHideFragment(showFragment: ISupportFragment, hideFragment: ISupportFragment) {
        childFragmentManager.beginTransaction().show(showFragment as Fragment).hide(hideFragment as Fragment).commitSync()
    }

    fun <T : ISupportFragment> findFragment(fragmentClass: Class<T>): T? = parentFragmentManager.find(fragmentClass)

    fun <T : ISupportFragment> findChildFragment(fragmentClass: Class<T>): T? = childFragmentManager.find(fragmentClass)

    fun hideSoftInput() = SupportHelper.hideSoftInput(view)

    fun showSoftInput(view: View) = SupportHelper.showSoftInput(view)

    companion object {
        /** Lets subclasses write RESULT_OK, as they could with Fragmentation's Java base class. */
        const val RESULT_OK = ISupportFragment.RESULT_OK
    }
}
