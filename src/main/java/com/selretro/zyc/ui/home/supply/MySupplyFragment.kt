/*
 * Lists the current user's products in a two-column grid with pull-to-refresh and automatic
 * load-more, ten per page. page holds the next page to request: refresh resets it to 1, and
 * queryData increments it after each successful response. Adding or tapping a product opens
 * PublishSupplyFragment for result with request code 1, and an OK result carrying a bundle reloads
 * from page 1 with the refresh spinner shown.
 */
package com.selretro.zyc.ui.home.supply

import android.app.Activity
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.bean.Product
import com.selretro.zyc.ui.my.publish.supply.PublishSupplyFragment

class MySupplyFragment : CommonFragment() {

    override fun contentViewId(): Int = R.layout.my_supply_fragment

    private lateinit var mHomeSupplyAdapter: SupplyMoreAdapter
    private var page = 1


    override fun initView(savedInstanceState: Bundle?) {

        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }

        requireView().findViewById<TextView>(R.id.tvTitle).text = "我的供应"

        requireView().findViewById<TextView>(R.id.tvRight).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvRight).text = "添加"
        requireView().findViewById<TextView>(R.id.tvRight).setOnClickListener {
            startForResult(PublishSupplyFragment(),1)
        }

        mHomeSupplyAdapter = SupplyMoreAdapter()
        // Load-more calls queryData with the current page, and it may fire even when the first
        // page does not fill the screen.
        mHomeSupplyAdapter.loadMoreModule.setOnLoadMoreListener { queryData() }
        mHomeSupplyAdapter.loadMoreModule.isAutoLoadMore = true
        mHomeSupplyAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = true


        requireView().findViewById<RecyclerView>(R.id.dataView).apply {
            adapter = mHomeSupplyAdapter
            layoutManager = GridLayoutManager(context, 2)
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(ContextCompat.getColor(context!!, R.color.themeColor));
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object:SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
               refresh()
            }})

        mHomeSupplyAdapter.setOnItemClickListener { adapter, _, position ->

            val item = adapter.getItem(position) as Product


            startForResult(PublishSupplyFragment.newInstance( item), 1);

        }

    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // A result without a bundle is ignored, even when it is RESULT_OK.
        if (data==null)return
        if (requestCode==1&&resultCode== Activity.RESULT_OK){
            //刷新数据

            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
            refresh()

        }
    }

    override fun initData() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        refresh()
    }

    private fun refresh(){
        // Load-more stays off until the page-1 response arrives, so a load-more request cannot run
        // alongside the reload.
        mHomeSupplyAdapter.loadMoreModule.isEnableLoadMore = false
        page = 1
        queryData()
    }

    fun queryData() {
        // Holds the page at request time. If a refresh resets page while, say, a page-3 request is
        // in flight, that late response compares index 3 against page 1 and is dropped.
        val index = page
        Config.Http.dataApi.getMyProductList(Config.Http.buildParams().apply {
            put("index", page)
            put("size", 10)
        })
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers<BaseListResult<Product>>())
            .subscribe(object : XSubscriber<BaseListResult<Product>>() {
                override fun onSuccess(data: BaseListResult<Product>) {

                    if (index != page) return
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                    mHomeSupplyAdapter.loadMoreModule.isEnableLoadMore = true

                    // A response whose isSuccess is false marks load-more failed and leaves page
                    // unchanged, so the next attempt asks for the same page. Page 1 replaces the
                    // list, and later pages append to it.
                    if (!data.isSuccess) {
                        mHomeSupplyAdapter.loadMoreModule.loadMoreFail()
                    } else if (page == 1) {
                        mHomeSupplyAdapter.setList(data.data)
                    } else {
                        mHomeSupplyAdapter.addData(data.data)
                    }

                    if (data.isSuccess) {

                        // A short page is taken as the last one: 7 items disables load-more.
                        // Exactly 10 completes and allows another request, which may return no
                        // items and then disables load-more.
                        if (data.data.size < 10) {
                            mHomeSupplyAdapter.loadMoreModule.isEnableLoadMore = false
                        } else {
                            mHomeSupplyAdapter.loadMoreModule.loadMoreComplete()
                        }

                        page++
                    }
                }

                // A network failure clears the spinner and marks load-more failed without touching
                // page, so a retry asks for the same page.
                override fun onFail(error: NetError) {
                    super.onFail(error)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                    mHomeSupplyAdapter.loadMoreModule.isEnableLoadMore = true
                    mHomeSupplyAdapter.loadMoreModule.loadMoreFail()
                }
            })
    }

    override fun bindEvent() {
    }


}
