/*
 * Shows a search screen with two pages, a SupplySearchFragment and a DemandSearchFragment,
 * switched by a tab strip. initView wires the back button and title from the launching intent and
 * stores its "type" extra. bindEvent then builds both pages with that stored type, so it must run
 * after initView or the pages get an empty type. Tab taps and page swipes each update the other
 * control, keeping both on the same index.
 */
package com.selretro.zyc.ui.home

import android.majiaqi.lib.common.activity.CommonActivity
import android.majiaqi.lib.common.fragment.ViewPagerFragmentAdapter
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.selretro.zyc.R
import com.selretro.zyc.result.bean.MTabItem
import com.selretro.zyc.ui.home.demand.DemandSearchFragment
import com.selretro.zyc.ui.home.supply.SupplySearchFragment

/**
 * 供求搜索
 */
class SearchDSActivity : CommonActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }
        // The fallback title applies only when the extra is absent; an extra that is present but
        // empty is shown as is.
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title") ?: "供求搜索"
        type = intent.getStringExtra("type") ?: ""
    }

    override fun contentViewId(): Int = R.layout.search_activity

    override fun initData() {

    }

    /**
     * Set from the intent in initView and read once in bindEvent; changing it later does not reach
     * pages already built.
     */
    private var type = ""
    override fun bindEvent() {
        // Tab labels and fragments are paired by index, so both lists must keep the same order and
        // length.
        val mTabEntities: ArrayList<CustomTabEntity> = ArrayList()
        mTabEntities.add(MTabItem("最新供应"))
        mTabEntities.add(MTabItem("最新求购"))
        val fragments: ArrayList<Fragment> = ArrayList<Fragment>()
        fragments.add(SupplySearchFragment.newInstance(type))
        fragments.add(DemandSearchFragment.newInstance(type))
        findViewById<ViewPager>(R.id.mViewPager).removeAllViews()
        val adapter = ViewPagerFragmentAdapter(supportFragmentManager, fragments, arrayListOf())
        findViewById<ViewPager>(R.id.mViewPager).adapter = adapter
        findViewById<CommonTabLayout>(R.id.mTabLayout).setTabData(mTabEntities)
        // With two pages the limit is 2, so neither page is destroyed while the other is shown.
        findViewById<ViewPager>(R.id.mViewPager).offscreenPageLimit = fragments.size
        findViewById<CommonTabLayout>(R.id.mTabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                findViewById<ViewPager>(R.id.mViewPager).currentItem = position
            }

            override fun onTabReselect(position: Int) {

            }
        })
        findViewById<ViewPager>(R.id.mViewPager).addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                findViewById<CommonTabLayout>(R.id.mTabLayout).currentTab = position
            }

        })

    }
}
