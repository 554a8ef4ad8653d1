/*
 * Shows the user's invite records as a paged list with pull-to-refresh and automatic load-more.
 * Both the refresh gesture and initData go through refresh(), which resets page to 1 and turns
 * load-more off before calling queryData(). The load-more listener calls queryData() directly with
 * the current page. Each response replaces the list for page 1 or appends to it, and page advances
 * only on a successful response, so the next load asks for the following page.
 */
package com.selretro.zyc.ui.my.share

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult

class ShareResultFragment : CommonFragment() {

    private lateinit var adapter: ShareResultAdapter

    /**
     * A 1-based page index, sent as "index"; it always holds the next page to request.
     */
    private var page = 1

    override fun contentViewId(): Int {
        return R.layout.share_result_fragment
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvTitle)
            .text = "邀请记录"
        requireView().findViewById<ImageView>(R.id.btnBack)
            .setOnClickListener { pop() }

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.themeColor))
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                refresh()
            }
        adapter = ShareResultAdapter().also {
            it.loadMoreModule.isAutoLoadMore = true
            it.loadMoreModule.isEnableLoadMore = true
            it.loadMoreModule.isEnableLoadMoreIfNotFullPage = true
            it.loadMoreModule.setOnLoadMoreListener { queryData() }
        }
        requireView().findViewById<RecyclerView>(R.id.dataView).adapter = adapter
    }

    private fun refresh() {
        // Turning load-more off first keeps a scroll-triggered load from running alongside the
        // reset query for page 1.
        adapter.loadMoreModule.isEnableLoadMore = false
        page = 1
        queryData()
    }

    private fun queryData() {
        Config.Http.dataApi
            .getUserInviteList(Config.Http.buildParams().apply {
                put("index", page)
                // The page size of 10 must match the size check in onSuccess that detects the last
                // page.
                put("size", 10)
            })
            .compose(RxUtils.applySchedulers())
            .compose(bindToLifecycle())
            .subscribe(object : XSubscriber<BaseListResult<String>>() {
                override fun onSuccess(data: BaseListResult<String>) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
                        .isRefreshing = false
                    adapter.loadMoreModule.isEnableLoadMore = true
                    // The list is replaced or appended before isSuccess is checked, so rows from
                    // an unsuccessful response are still shown while page stays the same.
                    if (page == 1) {
                        adapter.setList(data.data)
                    } else {
                        adapter.addData(data.data)
                    }
                    if (data.isSuccess) {
                        // Fewer than 10 rows marks the last page. For example, 7 items on page 3
                        // turn load-more off, while exactly 10 finish the load and page becomes 4.
                        if (data.data.size < 10) {
                            adapter.loadMoreModule.isEnableLoadMore = false
                        } else {
                            adapter.loadMoreModule.loadMoreComplete()
                        }
                        page++
                    }
                }

                override fun onFail(error: NetError) {
                    super.onFail(error)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
                        .isRefreshing = false
                    // page is unchanged on failure, so retrying load-more asks for the same page
                    // again.
                    adapter.loadMoreModule.loadMoreFail()
                }
            })
    }

    override fun bindEvent() {

    }

    override fun initData() {
        // Shows the spinner for the first load, because refresh() does not set it; onSuccess or
        // onFail clears it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .isRefreshing = true
        refresh()
    }
}
