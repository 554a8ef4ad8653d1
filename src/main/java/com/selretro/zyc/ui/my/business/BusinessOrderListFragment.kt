/*
 * Shows a paged list of orders filtered by a status passed in the fragment arguments, backed by
 * BusinessOrderAdapter. initView reads the status and wires pull-to-refresh, the adapter and a bus
 * subscription, then initData starts the first load. Refresh and load-more both go through
 * queryData and share the page counter: refresh resets it to 1, and each successful response
 * advances it. Row taps open BusinessOrderDetailFragment through the parent fragment, and row
 * buttons go to BusinessOrderChildClickListener.
 */
package com.selretro.zyc.ui.my.business

import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.bean.Order
import kotlinx.android.synthetic.main.comment_swiper_refresh_list_view.*

class BusinessOrderListFragment : CommonFragment() {

    companion object {

        /**
         * The status is stored under "orderStatus" and read back in initView; if the arguments are
         * missing, the status is empty.
         */
        fun newInstance(orderStatus: String): BusinessOrderListFragment {
            val fragment = BusinessOrderListFragment()
            fragment.arguments = Bundle().apply {
                putString("orderStatus", orderStatus)
            }
            return fragment
        }

    }

    var mAdapter: BusinessOrderAdapter? = null
    private var page = 1
    private var orderStatus: String = ""

    override fun contentViewId(): Int = R.layout.comment_swiper_refresh_list_view

    override fun initView(savedInstanceState: Bundle?) {
        orderStatus = arguments?.getString("orderStatus") ?: ""
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.themeColor))
        refreshLayout.setOnRefreshListener {
            refresh()
        }
        initAdapter()
        dataView.adapter = mAdapter
        // Any BusinessOrderEvent on the bus removes its orderId from this list.
        BusProvider.getBus().subscribe(this, object : RxBus.Callback<BusinessOrderEvent>() {
            override fun onEvent(t: BusinessOrderEvent) {
                mAdapter?.remove(t.orderId)
            }
        })
    }

    override fun initData() {
        refreshLayout.isRefreshing = true
        refresh()
    }

    override fun bindEvent() {
    }

    private fun initAdapter() {
        mAdapter = BusinessOrderAdapter()
        mAdapter?.loadMoreModule?.isAutoLoadMore = true
        mAdapter?.loadMoreModule?.isEnableLoadMore = true
        // Load-more stays allowed even when the first page does not fill the screen.
        mAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = true
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {
            queryData()
        }
        mAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val data = adapter.getItem(position) as Order
                // Navigation happens only when the parent is an MSupportFragment; otherwise the
                // tap does nothing, and a null order id is sent as an empty string.
                val parentFragment = parentFragment
                if (parentFragment is MSupportFragment) {
                    parentFragment.start(BusinessOrderDetailFragment.newInstance(data.id ?: ""))
                }
            }
        })
        mAdapter?.setOnItemChildClickListener(BusinessOrderChildClickListener(this))
    }

    private fun refresh() {
        // Load-more is off while page is reset, so a scroll cannot request another page
        // mid-refresh; onSuccess or onFail turns it back on.
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        page = 1
        queryData()
    }

    override fun rxBusEnable(): Boolean = true

    private fun queryData() {
        Config.Http.dataApi
                .queryUserOrders(Config.Http.buildParams().apply {
                    put("status", orderStatus)
                    put("pageIndex", page)
                    // merchantId comes from stored preferences and defaults to an empty string;
                    // the page size of 10 must match the check in onSuccess that detects the last
                    // page.
                    put("merchantId", Config.SP.get("merchantId", ""))
                    put("pageSize", 10)
                })
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseListResult<Order>>() {
                    override fun onSuccess(data: BaseListResult<Order>) {
                        refreshLayout?.isRefreshing = false
                        mAdapter?.loadMoreModule?.isEnableLoadMore = true
                        // Page 1 replaces the list and later pages append, both before isSuccess
                        // is checked.
                        if (page == 1) mAdapter?.setList(data.data)
                        else mAdapter?.addData(data.data)
                        if (data.isSuccess) {
                            // A short page ends paging. For example, if page 2 returns 4 rows,
                            // load-more is disabled; if it returns a full 10, the load completes
                            // and page becomes 3.
                            if (data.data.size < 10) mAdapter?.loadMoreModule?.isEnableLoadMore = false
                            else mAdapter?.loadMoreModule?.loadMoreComplete()
                            page++

                        }
                    }

                    override fun onFail(error: NetError) {
                        // page is left as it was, so the next load-more asks for the same page
                        // again.
                        super.onFail(error)
                        refreshLayout?.isRefreshing = false
                        mAdapter?.loadMoreModule?.isEnableLoadMore = true
                        mAdapter?.loadMoreModule?.loadMoreFail()
                    }
                })

    }
}
