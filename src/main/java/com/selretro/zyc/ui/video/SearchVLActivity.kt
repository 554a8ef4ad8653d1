/*
 * Shows a back button, a title and a two-tab search screen. Tab 0 holds LiveSearchFragment and tab
 * 1 holds VideoSearchFragment, paged by a ViewPager. The title comes from the "title" intent
 * extra, with a default when it is absent. bindEvent builds the tab entries and fragments in the
 * same order, so tab index and page index always match. Two listeners copy the selected position
 * from the tab bar to the pager and back.
 */
package com.selretro.zyc.ui.video

import android.majiaqi.lib.common.activity.CommonActivity
import android.majiaqi.lib.common.fragment.ViewPagerFragmentAdapter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.selretro.zyc.R
import com.selretro.zyc.result.bean.MTabItem

class SearchVLActivity : CommonActivity() {
    override fun contentViewId(): Int {
        return R.layout.search_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title") ?: "搜索"
    }

    override fun bindEvent() {
        // The order of these labels must match the order of the fragments added below, because
        // positions are shared between the tab bar and the pager.
        val mTabEntities: ArrayList<CustomTabEntity> =
            arrayListOf(MTabItem("直播专区"), MTabItem("视频专区"))
        val mFragments = mutableListOf<Fragment>()

        mFragments.add(LiveSearchFragment())
        mFragments.add(VideoSearchFragment())

        // Any child views already inside the pager are cleared before the adapter is attached.
        findViewById<ViewPager>(R.id.mViewPager).removeAllViews()

        // The page-title list is empty because the tab labels come from mTabEntities on
        // CommonTabLayout, not from the pager adapter.
        val mAdapter = ViewPagerFragmentAdapter(supportFragmentManager, mFragments, mutableListOf())
        findViewById<ViewPager>(R.id.mViewPager).adapter = mAdapter

        findViewById<CommonTabLayout>(R.id.mTabLayout).setTabData(mTabEntities)
        // With two fragments this gives a limit of 2, so neither search page is destroyed when the
        // user switches tabs, and each keeps its results.
        findViewById<ViewPager>(R.id.mViewPager).offscreenPageLimit = mFragments.size

        findViewById<CommonTabLayout>(R.id.mTabLayout)
            .setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    // A tab tap moves the pager to the same index.
                    findViewById<ViewPager>(R.id.mViewPager).currentItem = position
                }

                override fun onTabReselect(position: Int) {}
            })

        findViewById<ViewPager>(R.id.mViewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // A swipe between pages updates the highlighted tab to the same index.
                findViewById<CommonTabLayout>(R.id.mTabLayout).currentTab = position
            }
        })
    }

    override fun initData() {
    }
}
