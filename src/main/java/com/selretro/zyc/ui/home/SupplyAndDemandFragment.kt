/*
 * Hosts a category screen with a banner at the top and two pages, SupplyMoreFragment and
 * DemandMoreFragment, switched by a tab strip and scoped to the classifyId given to newInstance.
 * initView reads the arguments, sets the title and wires the back and search buttons. bindEvent
 * finds the banner and builds the pages, and initData fills and starts the banner. bindEvent reads
 * classifyId set in initView, and initData uses mBannerView set in bindEvent, so the calls must
 * come in that order for either to take effect.
 */
package com.selretro.zyc.ui.home

import android.content.Intent
import android.majiaqi.lib.common.fragment.CommonFragment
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
import com.selretro.zyc.ui.home.demand.DemandMoreFragment
import com.selretro.zyc.ui.home.supply.SupplyMoreFragment
import com.selretro.zyc.weiget.BannerViewHolder
import com.zhouwei.mzbanner.MZBannerView
import com.zhouwei.mzbanner.holder.MZHolderCreator

/**
 * 供需分类
 */
class SupplyAndDemandFragment : CommonFragment() {

    companion object {
        /**
         * The values travel in the arguments bundle so they survive fragment recreation; initView
         * falls back to an empty string when either key is missing.
         */
        fun newInstance(title: String, classifyId: String): SupplyAndDemandFragment {
            val args = Bundle()
            args.putString("classifyId", classifyId)
            args.putString("title", title)
            val fragment = SupplyAndDemandFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        classifyId = arguments?.getString("classifyId") ?: ""
        val title = arguments?.getString("title") ?: ""
        // view!! throws if this runs before the fragment's view exists, so initView needs a
        // created view.
        view!!.findViewById<TextView>(R.id.tvTitle).text = title
        view!!.findViewById<ImageView>(R.id.btnBack)
            .setOnClickListener {
                pop()
            }
        view!!.findViewById<ImageView>(R.id.btnSearch)
            .setOnClickListener {
                // classifyId is sent as the "type" extra that SearchDSActivity passes to its
                // search pages. The title extra is always present here, so that screen's default
                // title never applies, even when the title is empty.
                startActivity(
                    Intent(context, SearchDSActivity::class.java)
                        .putExtra("type", classifyId)
                        .putExtra("title", title)
                )
            }
    }

    override fun contentViewId(): Int = R.layout.supply_demand_fragment

    /**
     * Null until bindEvent finds it; initData skips the banner entirely while it is null.
     */
    private var mBannerView: MZBannerView<String>? = null


    override fun bindEvent() {
        mBannerView = view?.findViewById(R.id.mBannerView)
        val mTabEntities: ArrayList<CustomTabEntity> = ArrayList()
        mTabEntities.add(MTabItem("最新供应"))
        mTabEntities.add(MTabItem("最新求购"))
        val fragments: ArrayList<Fragment> = ArrayList<Fragment>()
        fragments.add(SupplyMoreFragment.newInstance(classifyId, ""))
        fragments.add(DemandMoreFragment.newInstance(classifyId, ""))
        view!!.findViewById<ViewPager>(R.id.mViewPager).removeAllViews()
        val adapter =
            ViewPagerFragmentAdapter(childFragmentManager, fragments, arrayListOf())
        view!!.findViewById<ViewPager>(R.id.mViewPager).adapter = adapter
        view!!.findViewById<CommonTabLayout>(R.id.mTabLayout)
            .setTabData(mTabEntities)
        view!!.findViewById<ViewPager>(R.id.mViewPager).offscreenPageLimit = fragments.size
        view!!.findViewById<CommonTabLayout>(R.id.mTabLayout)
            .setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    view!!.findViewById<ViewPager>(R.id.mViewPager).currentItem =
                        position
                }

                override fun onTabReselect(position: Int) {
                }
            })
        view!!.findViewById<ViewPager>(R.id.mViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                view!!.findViewById<CommonTabLayout>(R.id.mTabLayout).currentTab =
                    position
            }

        })
    }

    /**
     * Empty until initView reads the arguments; bindEvent passes it to both page fragments, and
     * the search button sends it on.
     */
    private var classifyId = ""
    override fun initData() {
        val banList = mutableListOf("", "")
        if (mBannerView != null) {
            mBannerView!!.setPages(banList, object : MZHolderCreator<BannerViewHolder> {
                override fun createViewHolder(): BannerViewHolder {
                    return BannerViewHolder(R.layout.banner_adapter_view, R.drawable.home_banner)
                }
            })
            mBannerView!!.setDuration(4000)
            // Looping needs more than one page; with the two entries here, 2 > 1, so the banner
            // loops.
            mBannerView!!.setCanLoop(banList.size > 1)
            mBannerView!!.start()
        }
    }
}
