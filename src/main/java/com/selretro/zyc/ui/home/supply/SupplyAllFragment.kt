/*
 * Shows a two-column grid of products from dataApi.queryProducts, filtered by the search box text,
 * with pull-to-refresh and automatic load-more. The page field holds the next index to request and
 * is shared by every request. refresh resets it to 1, and the Enter key and the swipe gesture both
 * call refresh. queryData records page when it is called, so onSuccess can drop replies that
 * arrive after page has moved. A successful first page replaces the list, later pages append to
 * it, and page advances only on success. queryData uses the adapter that initView creates.
 */
package com.selretro.zyc.ui.home.supply

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.os.Bundle
import android.view.KeyEvent
import android.widget.EditText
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
import com.selretro.zyc.ui.shop.product.ProductDetailFragment

class SupplyAllFragment : CommonFragment() {

    /**
     * The next index to request. It starts at 1, goes up by one after each successful reply and
     * goes back to 1 in refresh.
     */
    private var page = 1
    private lateinit var mHomeSupplyAdapter: SupplyMoreAdapter

    override fun contentViewId(): Int = R.layout.all_search_fragment

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }
        requireView().findViewById<TextView>(R.id.tvTitle).text = "更多供应"
        requireView().findViewById<EditText>(R.id.btnSearch).hint = "搜索您想要的供应信息"

        mHomeSupplyAdapter = SupplyMoreAdapter()
        mHomeSupplyAdapter.loadMoreModule.setOnLoadMoreListener {
            queryData()
        }
        mHomeSupplyAdapter.loadMoreModule.isAutoLoadMore = true
        // With these two flags, load-more starts by itself when the list reaches its end, even if
        // the first page does not fill the screen.
        mHomeSupplyAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = true
        requireView().findViewById<RecyclerView>(R.id.dataView).adapter = mHomeSupplyAdapter
        requireView().findViewById<RecyclerView>(R.id.dataView).layoutManager =
            GridLayoutManager(requireContext(), 2)

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(
            ContextCompat.getColor(
                requireContext(),
                R.color.themeColor
            )
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                refresh()
            }
        mHomeSupplyAdapter.setOnItemClickListener { _, _, position ->
            val bean = mHomeSupplyAdapter.getItem(position)
            // A null title is passed as an empty string.
            start(ProductDetailFragment.newInstance(bean.title ?: "", bean.id))
        }
    }

    override fun bindEvent() {
        requireView().findViewById<EditText>(R.id.btnSearch).setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                    true
                refresh()
            }
            // Returning false leaves the key event unconsumed, so the EditText still handles it
            // normally.
            false
        }
    }

    override fun initData() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        queryData()
    }

    private fun refresh() {
        // Load-more is turned off while a refresh is in flight, so scrolling cannot start a
        // request for an older page at the same time. onSuccess and onFail turn it back on.
        mHomeSupplyAdapter.loadMoreModule.isEnableLoadMore = false
        page = 1
        queryData()
    }

    fun queryData() {
        // The page this request asks for, kept so that the reply can be checked against the
        // current page.
        val index = page
        Kits.XKeyboard.hideKeyboard(requireView().findViewById<EditText>(R.id.btnSearch))
        Config.Http.dataApi
            .queryProducts(Config.Http.buildParams()
                .also {
                    it["typeId"] = ""
                    it["merchantId"] = ""
                    it["index"] = page
                    it["size"] = 10
                    it["searchValue"] =
                        requireView().findViewById<EditText>(R.id.btnSearch).text.toString()
                })
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseListResult<Product>>() {
                override fun onSuccess(data: BaseListResult<Product>) {
                    // Ignores stale replies. For example, if a request for page 3 is in flight
                    // when refresh sets page to 1, its reply has index 3, which is not 1, so it is
                    // dropped.
                    if (index != page) return
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                        false
                    mHomeSupplyAdapter.loadMoreModule.isEnableLoadMore = true
                    if (!data.isSuccess) {
                        mHomeSupplyAdapter.loadMoreModule.loadMoreFail()
                    } else if (page == 1) {
                        mHomeSupplyAdapter.setList(data.data)
                    } else {
                        mHomeSupplyAdapter.addData(data.data)
                    }
                    if (data.isSuccess) {
                        // A reply with fewer than 10 items is treated as the last page. With 7
                        // items, load-more is turned off. With exactly 10 items, load-more
                        // completes and the next scroll asks for page+1.
                        if (data.data.size < 10) {
                            mHomeSupplyAdapter.loadMoreModule.isEnableLoadMore = false
                        } else {
                            mHomeSupplyAdapter.loadMoreModule.loadMoreComplete()
                        }
                        // Only a success moves page forward, so after a failure the retry asks for
                        // the same index.
                        page++
                    }
                }

                override fun onFail(error: NetError) {
                    super.onFail(error)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                        false
                    mHomeSupplyAdapter.loadMoreModule.isEnableLoadMore = true
                    // Puts the load-more footer into its failed state, so the same page can be
                    // requested again.
                    mHomeSupplyAdapter.loadMoreModule.loadMoreFail()
                }
            })
    }

}
