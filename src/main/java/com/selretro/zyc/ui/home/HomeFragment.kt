/*
 * Builds the home screen: a four-page ViewPager kept in step with a tab bar, ten shortcut buttons
 * that open SupplyAndDemandFragment, and a scrolling notice marquee. The notices are reloaded from
 * the data API each time the fragment becomes visible. Inner pages are pushed through the parent
 * MSupportFragment's start, while search opens a separate Activity. The tab titles and the page
 * fragments are listed in the same order, so a tab index is also a page index.
 */
package com.selretro.zyc.ui.home

import android.content.Intent
import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.fragment.ViewPagerFragmentAdapter
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.selretro.zyc.R
import com.selretro.zyc.base.BaseWebActivity
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.bean.MTabItem
import com.selretro.zyc.result.bean.Notice
import com.selretro.zyc.ui.home.demand.HomeDemandFragment
import com.selretro.zyc.ui.home.supply.HomeSupplyFragment
import com.selretro.zyc.ui.my.share.MessageCenterFragment
import kotlinx.android.synthetic.main.home_fragment.*

class HomeFragment : CommonFragment() {

    // Notices are fetched here rather than in initData, which is empty, so the marquee refreshes
    // on every return to this screen.
    override fun onSupportVisible() {
        super.onSupportVisible()
        getNotices()
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The order must match the fragments list below, because tab position N selects page N.
        val tabItemList = arrayListOf<CustomTabEntity>(MTabItem("最新供应"), MTabItem("最新求购"), MTabItem("直播专区"), MTabItem("视频专区"))

        val fragments = ArrayList<Fragment>()
        fragments.add(HomeSupplyFragment())
        fragments.add(HomeDemandFragment())
        fragments.add(HomeLiveFragment())
        fragments.add(HomeVideoFragment())
        mViewPager.removeAllViews()

        val pageAdapter = ViewPagerFragmentAdapter(childFragmentManager, fragments, ArrayList<String>())
        mViewPager.adapter = pageAdapter
        mTabLayout.setTabData(tabItemList)
        // A limit equal to the page count (4) keeps every page alive, so switching tabs never
        // recreates them.
        mViewPager.offscreenPageLimit = fragments.size
        // Stops views inside the pages from taking focus.
        mViewPager.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        // Together with the page-change listener below, this keeps the tab bar and the pager in
        // sync in both directions.
        mTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                mViewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {
                // Tapping the tab that is already selected refreshes that page by calling its
                // initData; pages that are not a CommonFragment are ignored.
                val fragment = pageAdapter.fragments[position]
                if (fragment is CommonFragment) {
                    fragment.initData()
                }
            }
        })
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                mTabLayout.currentTab = position
            }
        })
    }

    private fun startPage(fragment: MSupportFragment) {
        // When there is no parent fragment, the safe call skips start and the click does nothing.
        val mParentFragment = parentFragment as MSupportFragment?
        mParentFragment?.start(fragment)
    }

    override fun bindEvent() {
        btnMsg.setOnClickListener {
            startPage(MessageCenterFragment())
        }

        btnSearch.setOnClickListener {
            // The search screen is opened with an empty type and a fixed title.
            val intent = Intent(context, SearchDSActivity::class.java)
                    .putExtra("type", "").putExtra("title", "供求搜索")
            startActivity(intent)
        }

        // Each button passes its own label and its zero-based position as a string, so tab3 passes
        // "2" and tab10 passes "9".
        tab1.setOnClickListener { startPage(SupplyAndDemandFragment.newInstance(tab1.text.toString(), "0")) }
        tab2.setOnClickListener { startPage(SupplyAndDemandFragment.newInstance(tab2.text.toString(), "1")) }
        tab3.setOnClickListener { startPage(SupplyAndDemandFragment.newInstance(tab3.text.toString(), "2")) }
        tab4.setOnClickListener { startPage(SupplyAndDemandFragment.newInstance(tab4.text.toString(), "3")) }
        tab5.setOnClickListener { startPage(SupplyAndDemandFragment.newInstance(tab5.text.toString(), "4")) }
        tab6.setOnClickListener { startPage(SupplyAndDemandFragment.newInstance(tab6.text.toString(), "5")) }
        tab7.setOnClickListener { startPage(SupplyAndDemandFragment.newInstance(tab7.text.toString(), "6")) }
        tab8.setOnClickListener { startPage(SupplyAndDemandFragment.newInstance(tab8.text.toString(), "7")) }
        tab9.setOnClickListener { startPage(SupplyAndDemandFragment.newInstance(tab9.text.toString(), "8")) }
        tab10.setOnClickListener { startPage(SupplyAndDemandFragment.newInstance(tab10.text.toString(), "9")) }
    }

    override fun initData() {
    }

    private fun getNotices() {
        // bindToLifecycle ties the request to this fragment's lifecycle, so the response is not
        // handled after the fragment goes away.
        Config.Http.dataApi.getNotices(Config.Http.buildParams())
                .compose(RxUtils.applySchedulers())
                .compose(bindToLifecycle())
                .subscribe(object : XSubscriber<BaseListResult<Notice>>() {

                    override fun onSuccess(data: BaseListResult<Notice>) {
                        // list refers to the same collection as data.data, so the placeholder is
                        // added to the response list itself.
                        val list = data.data
                        // Show a placeholder notice when there are none
                        if (data.data.isEmpty()) {
                            list.add(Notice().apply {
                                // The placeholder has no noticeId, so tapping it opens nothing.
                                noticeTitle = "暂无公告"
                            })
                        }
                        // The safe calls skip the update when the view is no longer there by the
                        // time the response arrives.
                        tvMarquee?.initMarqueeTextView(list) {
                            if (!it.noticeId.isNullOrBlank()) {
                                BaseWebActivity.start(it.noticeTitle ?: "", it.noticeContent ?: "")
                            }
                        }

                        // The listener is set again on every load and opens the notice the marquee
                        // is showing at the moment of the tap.
                        btnShowDetail?.setOnClickListener {
                            tvMarquee?.current()?.apply {
                                if (!noticeId.isNullOrBlank()) {
                                    BaseWebActivity.start(noticeTitle ?: "", noticeContent ?: "")
                                }
                            }
                        }
                    }
                })
    }

    override fun contentViewId() = R.layout.home_fragment


}
