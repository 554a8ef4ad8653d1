/*
 * Builds the video tab screen: one VideoListFragment per category from Config.Data.classifyData(),
 * titled with that category's classifyName. The pages sit in a ViewPager, and a SlidingTabLayout
 * is bound to that pager. The publish button opens VideoPublishFragment through the grandparent
 * fragment.
 */
package com.selretro.zyc.ui.video

import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.fragment.ViewPagerFragmentAdapter
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.selretro.zyc.R
import com.selretro.zyc.config.Config

class VideoFragment: CommonFragment(){
    override fun contentViewId(): Int {
        return R.layout.video_fragment
    }

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        val titles = mutableListOf<String>()
        val fragments = mutableListOf<VideoListFragment>()
        Config.Data.classifyData().forEach {
            titles.add(it.classifyName)
            fragments.add(
                VideoListFragment.newInstance(it.id)
            )
        }
        requireView().findViewById<ViewPager>(R.id.mViewPager).removeAllViews()
        requireView().findViewById<ViewPager>(R.id.mViewPager).adapter = ViewPagerFragmentAdapter(childFragmentManager,fragments,titles)
        requireView().findViewById<SlidingTabLayout>(R.id.mTabLayout).setViewPager(requireView().findViewById<ViewPager>(R.id.mViewPager))
        // Setting the offscreen limit to the page count keeps every category page and its loaded
        // list alive while the user switches tabs.
        requireView().findViewById<ViewPager>(R.id.mViewPager).offscreenPageLimit = fragments.size
        // Views inside the pages cannot take focus; only the pager itself can.
        requireView().findViewById<ViewPager>(R.id.mViewPager).descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
    }

    override fun bindEvent() {
        // The cast is a safe cast: if the grandparent is not an MSupportFragment, the click does
        // nothing.
        requireView().findViewById<ImageView>(R.id.btnPublish).setOnClickListener {
            (parentFragment?.parentFragment as? MSupportFragment)?.start(VideoPublishFragment())
        }
    }
}
