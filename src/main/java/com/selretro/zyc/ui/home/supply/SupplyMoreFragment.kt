/*
 * Shows a two-column grid of products for one category and shop, loaded ten per page from
 * queryProducts. initData starts the first request, pull-to-refresh resets to page one, and the
 * adapter's load-more module asks for the next page when the user scrolls. The page field is
 * shared by refresh, queryData and the response callbacks: each request records the page it asked
 * for, and responses that no longer match are dropped. Tapping a product pushes a
 * ProductDetailFragment onto the parent fragment.
 */
package com.selretro.zyc.ui.home.supply

import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.bean.Product
import com.selretro.zyc.ui.shop.product.ProductDetailFragment

class SupplyMoreFragment : CommonFragment() {
    /**
     * Set in initView; queryData uses it, so initView must run before any query.
     */
    private lateinit var mHomeSupplyAdapter: SupplyMoreAdapter
    /**
     * The next page to request, starting at 1; it moves forward only after a successful response.
     */
    private var page = 1
    private var classifyId = ""
    private var shopId = ""

    companion object {
        fun newInstance(classifyId: String, shopId: String) : SupplyMoreFragment {
            val fragment = SupplyMoreFragment()
            val bundle = Bundle()
            bundle.putString("classifyId", classifyId)
            bundle.putString("shopId", shopId)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun initView(savedInstanceState: Bundle?) {
        // A missing classifyId argument becomes "-1" and a missing shopId becomes an empty string,
        // so the request parameters are never null.
        classifyId = arguments?.getString("classifyId") ?: "-1"
        shopId = arguments?.getString("shopId") ?: ""

        mHomeSupplyAdapter = SupplyMoreAdapter()

        mHomeSupplyAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                queryData()
            }
        })

        mHomeSupplyAdapter.loadMoreModule.isAutoLoadMore = true
        // Lets load-more fire even when the first page is too short to fill the screen.
        mHomeSupplyAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = true

        requireView().findViewById<RecyclerView>(R.id.dataView).adapter = mHomeSupplyAdapter
        requireView().findViewById<RecyclerView>(R.id.dataView).layoutManager =
            GridLayoutManager(requireContext(), 2)

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(
            ContextCompat.getColor(
                requireContext(), R.color.themeColor
            )
        )

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    refresh()
                }
            })

        mHomeSupplyAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Items come from queryProducts, so every entry is a Product; a null title is
                // passed as an empty string.
                val p = adapter.getItem(position) as Product
                (parentFragment as MSupportFragment?)?.start(
                    ProductDetailFragment.newInstance(
                        p.title ?: "",
                        p.id
                    )
                )
            }

        })
    }

    override fun contentViewId(): Int = R.layout.comment_swiper_refresh_list_view

    override fun initData() {
        // Shows the spinner for the first load; onSuccess and onFail both clear it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        queryData()
    }

    override fun bindEvent() {

    }

    private fun refresh() {
        // Turns load-more off while the page-one request is pending, so a scroll can't send a
        // second request at the same time; both callbacks turn it back on.
        mHomeSupplyAdapter.loadMoreModule.isEnableLoadMore = false
        page = 1
        queryData()
    }

    fun queryData() {
        // Records the page this request is for. Example: page 3 is loading and the user refreshes,
        // so page becomes 1; the page-3 reply arrives with index 3 ≠ 1 and is ignored.
        val index = page
        val map = Config.Http.buildParams()
        map.put("typeId", classifyId)
        map.put("merchantId", shopId)
        map.put("index", page)
        map.put("size", 10)
        Config.Http.dataApi
            .queryProducts(map)
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseListResult<Product>>() {
                override fun onSuccess(data: BaseListResult<Product>) {
                    if (index != page) return
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                        false
                    mHomeSupplyAdapter.loadMoreModule.isEnableLoadMore = true
                    if (!data.isSuccess) {
                        mHomeSupplyAdapter.loadMoreModule.loadMoreFail()
                    } else if (page == 1) {
                        // Page one replaces the list, which clears earlier results on refresh;
                        // later pages append.
                        mHomeSupplyAdapter.setList(data?.data)
                    } else {
                        mHomeSupplyAdapter.addData(data?.data!!)
                    }
                    if (data.isSuccess) {
                        // a page shorter than the requested size means there is nothing more to load
                        if (data.data.size < 10) {
                            mHomeSupplyAdapter.loadMoreModule.isEnableLoadMore = false
                        } else {
                            mHomeSupplyAdapter.loadMoreModule.loadMoreComplete()
                        }
                        // The page advances only on success, so after a failure the next load-more
                        // asks for the same index again.
                        page++
                    }

                }

                override fun onFail(error: NetError) {
                    super.onFail(error)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                        false
                    mHomeSupplyAdapter.loadMoreModule.isEnableLoadMore = true
                    // Marks the load-more footer as failed, so the user can retry the same page.
                    mHomeSupplyAdapter.loadMoreModule.loadMoreFail()
                }
            })
    }
}
