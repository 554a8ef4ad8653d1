/*
 * Builds the order-management screen: a back button that pops it, four fixed tabs and a ViewPager
 * with one BusinessOrderListFragment per tab. The fragments are created in the same order as the
 * tab labels, so each tab shows orders for the status code at its index.
 */
package com.selretro.zyc.ui.my.business

import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.fragment.ViewPagerFragmentAdapter
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.selretro.zyc.R
import kotlinx.android.synthetic.main.order_manager_fragment.*

class BusinessOrderManagerFragment : CommonFragment() {

    override fun contentViewId(): Int = R.layout.order_manager_fragment

    override fun initView(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener {
            pop()
        }
        tvTitle.text = "订单订单管理"
        val fragments = ArrayList<Fragment>()
        val items = mutableListOf("已付款", "退款申请", "已发货", "已收货")
        for (name in items) mTabLayout.addTab(mTabLayout.newTab().setText(name))
        mTabLayout.tabMode = TabLayout.MODE_FIXED
        // Labels pair with codes by index: 已付款 → "1", 退款申请 → "5", 已发货 → "2", 已收货 → "3".
        fragments.add(BusinessOrderListFragment.newInstance("1"))
        fragments.add(BusinessOrderListFragment.newInstance("5"))
        fragments.add(BusinessOrderListFragment.newInstance("2"))
        fragments.add(BusinessOrderListFragment.newInstance("3"))
        val adapter = ViewPagerFragmentAdapter(childFragmentManager, fragments, items)
        mViewPager.adapter = adapter

        //tabLayout和viewPager滑动
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                mViewPager.currentItem = tab?.position ?: 0
            }
        })
        // setupWithViewPager rebuilds the tabs from the pager adapter's page titles, replacing the
        // ones added above, and keeps tab and page selection in step.
        mTabLayout.setupWithViewPager(mViewPager)
    }

    override fun initData() {
    }

    override fun bindEvent() {
    }
}
