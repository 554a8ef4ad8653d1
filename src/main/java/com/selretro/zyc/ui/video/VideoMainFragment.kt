/*
 * Second home tab: a ViewPager holding the live and video list fragments under a sliding tab
 * strip. A search button opens SearchVLActivity with a live-search title.
 */
package com.selretro.zyc.ui.video

import android.content.Intent
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.fragment.ViewPagerFragmentAdapter
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.selretro.zyc.R

/**
 * 直播页（主页第二个标签）：直播、视频两页，右上角进入搜索
 */
class VideoMainFragment : CommonFragment() {

    override fun contentViewId(): Int = R.layout.video_main_fragment

    override fun initView(savedInstanceState: Bundle?) {
        // Titles are paired with fragments by index, so both lists must stay in the same order.
        val titles = listOf("直播", "视频")
        val fragments = listOf<Fragment>(LiveFragment(), VideoFragment())
        val viewPager = requireView().findViewById<ViewPager>(R.id.mViewPager)
        viewPager.adapter = ViewPagerFragmentAdapter(childFragmentManager, fragments, titles)
        // A limit equal to the page count keeps both pages alive, so switching tabs does not
        // recreate them.
        viewPager.offscreenPageLimit = fragments.size
        requireView().findViewById<SlidingTabLayout>(R.id.mTabLayout).setViewPager(viewPager)
    }

    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.btnSearch).setOnClickListener {
            startActivity(Intent(context, SearchVLActivity::class.java).putExtra("title", "直播搜索"))
        }
    }

    override fun initData() {
    }
}
