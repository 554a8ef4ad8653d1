/*
 * Shows a fixed first page of ten products on the home screen, and opens product details or the
 * full list through the grandparent fragment. initData runs the first query and then sets init, so
 * onSupportVisible reloads only after that, refreshing the list each time the fragment becomes
 * visible again. Every response replaces the adapter contents rather than appending to them.
 */
package com.selretro.zyc.ui.home.supply

import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.ui.recycle.divider.XDividerItemDecoration
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.bean.Product
import com.selretro.zyc.ui.shop.product.ProductDetailFragment

class HomeSupplyFragment : CommonFragment() {

    override fun contentViewId(): Int = R.layout.home_supply_fragment

    private lateinit var mHomeSupplyAdapter: HomeSupplyAdapter
    /**
     * Stays false until initData has queried once, so onSupportVisible cannot issue a query before
     * initData does.
     */
    private var init = false

    override fun onSupportVisible() {
        super.onSupportVisible()
        if (init) {
            queryData()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {


        mHomeSupplyAdapter = HomeSupplyAdapter()

        requireView().findViewById<RecyclerView>(R.id.dataView).apply {
            adapter = mHomeSupplyAdapter
            layoutManager = LinearLayoutManager(context)

            addItemDecoration(XDividerItemDecoration(context, 1,R.drawable.line_0_5))
        }

        // Navigation needs the grandparent fragment as an MSupportFragment; when there is none,
        // the tap does nothing. The tapped item's title (empty if null) and its id build the
        // detail page.
        mHomeSupplyAdapter.setOnItemClickListener { adapter, _, position ->

            val fragment = parentFragment?.parentFragment as MSupportFragment?
            if (fragment!=null){
                val item = adapter.getItem(position) as Product
                fragment.start(
                    ProductDetailFragment.newInstance(
                        item.title?:"",
                        item.id)
                )
            }

        }

        requireView().findViewById<RelativeLayout>(R.id.btnMore).setOnClickListener {
            val fragment = parentFragment?.parentFragment as MSupportFragment?
            if (fragment!=null) {
                fragment.start(SupplyAllFragment())
            }

        }

    }

    override fun initData() {
        queryData()
        init = true
    }

    fun queryData() {
        // Always requests index 1 with size 10, so this view never pages. Results go to setList,
        // which replaces earlier rows, and only success is handled here, leaving failures to
        // XSubscriber.
        Config.Http.dataApi.queryProducts(Config.Http.buildParams().apply {
            put("typeId",-1)
            put("index",1)
            put("size",10)
            put("merchantId","")

        })
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers<BaseListResult<Product>>())
            .subscribe(object : XSubscriber<BaseListResult<Product>>() {
                override fun onSuccess(data: BaseListResult<Product>) {

                    mHomeSupplyAdapter.setList(data.data)

                }
            })
    }

    override fun bindEvent() {
    }
}
