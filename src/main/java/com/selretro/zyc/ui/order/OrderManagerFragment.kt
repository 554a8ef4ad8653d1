/*
 * Builds the order screen: a back button that pops this fragment, a fixed title, and nine status
 * tabs, each paired with an OrderListFragment in a ViewPager. Each tab and its page are created
 * together in one loop, so the title list's order sets which list each tab shows. A tab-selection
 * listener moves the pager, and setupWithViewPager then links the tab strip to the pager.
 */
package com.selretro.zyc.ui.order

import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.fragment.ViewPagerFragmentAdapter
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.selretro.zyc.R
import kotlinx.android.synthetic.main.order_manager_fragment.*

class OrderManagerFragment : CommonFragment() {

    override fun contentViewId(): Int = R.layout.order_manager_fragment

    override fun initView(savedInstanceState: Bundle?) {

        btnBack.setOnClickListener { pop() }

        tvTitle.text = "我的订单"

        val fragments = ArrayList<Fragment>()
        val titles=mutableListOf("待支付", "待发货","已发货","已收货","已评价","申请退款中","已同意退款","已拒绝退款","已取消")
        titles.forEachIndexed { index, msg ->
            mTabLayout.addTab(mTabLayout.newTab().setText(msg))
            // Each page gets its tab position as a string, for example "待发货" at index 1 passes
            // "1", so reordering titles changes what each list receives.
            fragments.add(OrderListFragment.newInstance(index.toString()))
        }

        val pagerAdapter = ViewPagerFragmentAdapter(childFragmentManager, fragments,titles)
        mViewPager.adapter = pagerAdapter
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {}

            override fun onTabUnselected(p0: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
               // A null tab falls back to the first page.
               mViewPager.currentItem = tab?.position ?: 0
            }
        })
        mTabLayout.setupWithViewPager(mViewPager)

    }

    override fun bindEvent() {

    }

    override fun initData() {

    }


}
