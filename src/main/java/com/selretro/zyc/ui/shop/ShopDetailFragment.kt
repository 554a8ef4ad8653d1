/*
 * Shows one merchant's page: a title and back button from the arguments, a looping banner, and two
 * tabs paging between supply and demand lists filtered by this merchant's id. The id read in
 * initView is used by bindEvent to build the pages and by queryShopInfo to fetch the merchant
 * record. The address, business scope and call button are filled in once that request succeeds.
 * The tab bar and the pager each listen to the other so both always show the same page.
 */
package com.selretro.zyc.ui.shop

import android.annotation.SuppressLint
import android.content.Intent
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.fragment.ViewPagerFragmentAdapter
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.other.ToastHelper
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.result.bean.MTabItem
import com.selretro.zyc.result.bean.Shop
import com.selretro.zyc.ui.home.demand.DemandMoreFragment
import com.selretro.zyc.ui.home.supply.SupplyMoreFragment
import com.selretro.zyc.weiget.BannerViewHolder
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhouwei.mzbanner.MZBannerView
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.shop_detail_fragment.*

class ShopDetailFragment: CommonFragment() {

    private var mBannerView: MZBannerView<String>? = null

    private var shopId = ""

    override fun initView(savedInstanceState: Bundle?) {
        // A missing argument leaves the id as an empty string, which is then passed on to both
        // pages and to the request.
        shopId = arguments?.getString("shopId") ?: ""
        tvTitle.text = arguments?.getString("title") ?: ""
        btnBack.setOnClickListener {
            pop()
        }
    }

    override fun bindEvent() {
        // initData relies on this lookup; if it were still null there, the ?. calls would silently
        // skip the banner.
        mBannerView = view?.findViewById(R.id.mBannerView)
        val mTabEntities = arrayListOf<CustomTabEntity>(
            MTabItem("最新供应"),
            MTabItem("最新求购")
        )
        val mFragments = ArrayList<Fragment>()
        mFragments.add(SupplyMoreFragment.newInstance("", shopId))
        mFragments.add(DemandMoreFragment.newInstance("", shopId))
        // Any views already in the pager are dropped before the new adapter is attached.
        mViewPager.removeAllViews()
        val mTitles = ArrayList<String>()
        // The title list is empty; the tab bar gets its labels from mTabEntities instead.
        mViewPager.adapter = ViewPagerFragmentAdapter(
            childFragmentManager,
            mFragments,
            mTitles
        )
        mTabLayout.setTabData(mTabEntities)
        // With two pages the limit is 2, so both list fragments stay alive and are not rebuilt
        // when switching tabs.
        mViewPager.offscreenPageLimit = mFragments.size
        mTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                mViewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {

            }
        })
        /** ViewPager 页面切换监听  */
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                mTabLayout.currentTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    override fun initData() {
        // Two entries make size 2, so setCanLoop below receives true and the banner loops every
        // 4000 ms.
        val bannerDataArray = mutableListOf("", "")
        mBannerView?.setPages(
            bannerDataArray
        ) {
            BannerViewHolder(
                R.layout.banner_adapter_view,
                R.drawable.home_banner
            )
        }
        mBannerView?.setDuration(4000)
        mBannerView?.setCanLoop(bannerDataArray.size > 1)
        mBannerView?.start()
        queryShopInfo()
    }

    private fun queryShopInfo() {
        // The subscription is bound to this fragment's lifecycle and its scheduling is set by
        // RxUtils before subscribing.
        Config.Http.dataApi.queryShopInfo(Config.Http.buildParams().apply {
            put("merchantId", shopId)
        }).compose(bindToLifecycle()).compose(RxUtils.applySchedulers()).subscribe(object : XSubscriber<BaseTResult<Shop>>(){
            override fun onSuccess(data: BaseTResult<Shop>) {
                tvAddress.text = data.data?.getAddressInfo()
                // The scope line stays in its layout state unless the scope has non-blank text.
                if (!data.data?.businessScope.isNullOrBlank()){
                    tvDescription.visibility = View.VISIBLE
                    tvDescription.text = "主营：${data.data?.businessScope ?: ""}"
                }
                // The click listener is installed only after a successful reply, so before that
                // this code gives the button no action. The phone number is checked at tap time,
                // and a blank or missing number shows a toast instead of dialing.
                btnCall.setOnClickListener {
                    if (data.data?.merchantPhone.isNullOrBlank()){
                        toast("商家未留下联系方式")
                    }else{
                        call(data.data?.merchantPhone ?: "")
                    }
                }
            }
        })
    }

    @SuppressLint("CheckResult")
    fun call(phone: String){
        // The permission result is requested but not used in the decision; the dial intent is sent
        // either way.
        RxPermissions(_mActivity)
            .request(android.Manifest.permission.CALL_PHONE)
            .subscribe(object : Consumer<Boolean> {
                @Throws(Exception::class)
                override fun accept(granted: Boolean) {
                    // the dialer needs no permission: it opens whatever the answer
                    try {
                        // context!! requires the fragment to still be attached when the answer
                        // arrives. Any failure to start the dialer, such as no app handling the
                        // intent, is caught and shown as a toast with its message.
                        context!!.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
                    } catch (e: Exception) {
                        ToastHelper.DEFAULT.show("拨号功能：" + e.message)
                    }
                }
            })
    }

    override fun contentViewId(): Int {
        return R.layout.shop_detail_fragment
    }

    companion object{
        fun newInstance(title: String, shopId: String): ShopDetailFragment{
            return ShopDetailFragment().apply {
                // The keys match the ones read back in initView.
                arguments = Bundle().apply {
                    putString("shopId", shopId)
                    putString("title", title)
                }
            }
        }
    }

}
