/*
 * Runs the library's fragment stack under Robolectric with one host activity whose root is either
 * a plain page or a two-tab page. The tests check back navigation, results delivered on pop, popTo
 * across tabs, and that loading dialogs end up closed. PageFragment appends every init, visible
 * and result callback it receives to events, so each test asserts the exact order of those calls.
 * Pops run as work posted to the main looper, so tests idle the looper before asserting what a pop
 * did.
 */
package android.majiaqi.lib.common.base

import android.content.Intent
import android.majiaqi.lib.common.activity.CommonActivity
import android.majiaqi.lib.common.fragment.CommonFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FragmentStackTest {

    /**
     * Builds its container in code with id CONTAINER and loads the root in initData. The "tabs"
     * extra set by start() chooses between the two-tab root and a plain page.
     */
    class HostActivity : CommonActivity() {
        override fun contentViewId() = 0
        override fun initView(savedInstanceState: Bundle?) {}
        override fun bindEvent() {}
        override fun initData() {
            setContentView(FrameLayout(this).apply { id = CONTAINER })
            loadRootFragment(CONTAINER, if (intent.getBooleanExtra("tabs", false)) TabsFragment() else PageFragment())
        }
    }

    /**
     * Left open so TabsFragment inherits the same event recording.
     */
    open class PageFragment : CommonFragment() {
        val events = mutableListOf<String>()
        override fun contentViewId() = android.R.layout.simple_list_item_1
        override fun initView(savedInstanceState: Bundle?) {}
        override fun bindEvent() {}
        override fun initData() {
            events += "init"
        }
        override fun onSupportVisible() {
            events += "visible"
        }
        override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
            // The recorded string puts the request code, the result code and the bundle's "k"
            // value in that order, so tests can compare whole strings.
            events += "result $requestCode $resultCode ${data?.getString("k")}"
        }
    }

    class TabsFragment : PageFragment() {
        /**
         * Both tabs are created along with the host, so tests reach them through host.tabs rather
         * than searching the fragment manager.
         */
        val tabs = listOf(PageFragment(), PageFragment())
        /**
         * Replaces the inherited layout with a bare container carrying the TABS id, because
         * loadMultipleRootFragment needs a container with that id inside this fragment.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(requireContext()).apply { id = TABS }
        override fun initView(savedInstanceState: Bundle?) {
            // Index 0 selects the first tab to show; the second stays hidden, so it has recorded
            // nothing yet, as the tabs test asserts.
            loadMultipleRootFragment(TABS, 0, tabs[0], tabs[1])
        }
    }

    /**
     * setup() drives the activity through to resumed, so the root fragment is already loaded when
     * this returns.
     */
    private fun start(tabs: Boolean = false) =
        Robolectric.buildActivity(HostActivity::class.java, Intent().putExtra("tabs", tabs)).setup().get()

    /** pop and popTo run after the work already posted to the main thread, as Fragmentation's do. */
    private fun idle() = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()

    @Test
    fun backReturnsToThePreviousFragmentAndFinishesAtTheRoot() {
        val activity = start()
        val root = activity.findFragment(PageFragment::class.java)!!
        val next = PageFragment()
        // start hides the caller rather than removing it, and the new page records init and then
        // visible.
        root.start(next)
        assertTrue(root.isHidden)
        assertEquals(listOf("init", "visible"), next.events)

        // The first back pops next. The root then becomes visible again, which is its second
        // "visible" entry.
        activity.onBackPressed()
        idle()
        assertFalse(next.isAdded)
        assertEquals(listOf("init", "visible", "visible"), root.events)
        // Back pressed with only the root left finishes the activity instead of popping.
        activity.onBackPressed()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun resultOfAFragmentStartedForResultReachesTheCallerWhenPopped() {
        val root = start().findFragment(PageFragment::class.java)!!
        val next = PageFragment()
        root.startForResult(next, 7)
        // The result is set before the pop. In the expected string, -1 is how RESULT_OK is
        // recorded and 7 is the request code given to startForResult; the root's second "visible"
        // comes before the result.
        next.setFragmentResult(MSupportFragment.RESULT_OK, Bundle().apply { putString("k", "v") })
        next.pop()
        idle()
        assertEquals(listOf("init", "visible", "visible", "result 7 -1 v"), root.events)
    }

    @Test
    fun aTabStartsOverItsHostAndBecomesVisibleAgainAfterPopTo() {
        val activity = start(tabs = true)
        val host = activity.findFragment(TabsFragment::class.java)!!
        val (first, second) = host.tabs
        assertEquals(listOf("init", "visible"), first.events)
        // The hidden second tab has had neither init nor visible yet.
        assertEquals(emptyList<String>(), second.events)

        // Shows second and hides first, so second gets its first init and visible.
        host.showHideFragment(second, first)
        assertEquals(listOf("init", "visible"), second.events)
        second.start(PageFragment())
        second.start(PageFragment())
        // Starting from inside a tab hides the whole tab host, not just that tab.
        assertTrue(host.isHidden)

        // With false, the TabsFragment target stays and the two pages above it are removed.
        second.popTo(TabsFragment::class.java, false)
        idle()
        // After the pop the activity's stack holds only the tab host.
        assertEquals(listOf(host), activity.supportFragmentManager.stack())
        // The tab that was showing becomes visible again, while the hidden first tab records
        // nothing new.
        assertEquals(listOf("init", "visible", "visible"), second.events)
        assertEquals(listOf("init", "visible"), first.events)
    }

    /**
     * True while any dialog Robolectric saw shown is a LoadingDialog that is still showing.
     */
    private fun loadingShown() = ShadowDialog.getShownDialogs().any { it is android.majiaqi.lib.ui.LoadingDialog && it.isShowing }

    @Test
    fun aLoadingHiddenRightAfterItIsShownEndsClosed() {
        val activity = start()
        // Hide is called straight after show with no idling in between, once on the activity and
        // once on a fragment; after the looper runs, the dialog must end closed.
        activity.showLoading("")
        activity.hideLoading()
        idle()
        assertFalse(loadingShown())
        val page = activity.findFragment(PageFragment::class.java)!!
        page.showLoading("")
        page.hideLoading()
        idle()
        assertFalse(loadingShown())
    }

    @Test
    fun aLoadingStillShownClosesWhenItsFragmentIsPopped() {
        val root = start().findFragment(PageFragment::class.java)!!
        val next = PageFragment()
        root.start(next)
        // Idling first lets the loading actually show; popping its fragment must then close it.
        next.showLoading("")
        idle()
        next.pop()
        idle()
        assertFalse(loadingShown())
    }

    companion object {
        /**
         * View ids assigned to the containers built in code. The two values differ, so the tab
         * container is never mistaken for the activity's container.
         */
        const val CONTAINER = 0x7f0f0001
        const val TABS = 0x7f0f0002
    }
}
