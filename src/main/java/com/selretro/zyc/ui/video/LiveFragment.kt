/*
 * Builds one tab per entry returned by Config.Data.classifyData(), each tab titled with the
 * entry's classifyName and backed by a LiveListFragment created with the entry's id. Titles and
 * fragments are filled in the same loop, so index i of each list belongs to the same entry.
 */
package com.selretro.zyc.ui.video

import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.fragment.ViewPagerFragmentAdapter
import android.os.Bundle
import android.view.ViewGroup
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import kotlinx.android.synthetic.main.live_fragment.*

class LiveFragment : CommonFragment() {

    override fun contentViewId(): Int = R.layout.live_fragment

    override fun initView(savedInstanceState: Bundle?) {
        val titles = ArrayList<String>()
        val fragments = ArrayList<LiveListFragment>()

        Config.Data.classifyData().forEach {
            titles.add(it.classifyName)
            fragments.add(LiveListFragment.newInstance(it.id.toString()))
        }

        // Clears any child views already on the pager before a new adapter is attached.
        mViewPager.removeAllViews()
        mViewPager.adapter = ViewPagerFragmentAdapter(childFragmentManager, fragments, titles)
        mTabLayout.setViewPager(mViewPager)

        // Sets the limit to the tab count so every category page is retained instead of being
        // destroyed when it scrolls off screen.
        mViewPager.offscreenPageLimit = fragments.size

        // The pager takes focus ahead of its children, so no child view inside a page can receive
        // focus.
        mViewPager.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

    }

    override fun bindEvent() {

    }

    override fun initData() {

    }
}
