/*
 * Shows a pull-to-refresh, paged list of demands filtered by a classify id and a shop id, and
 * handles the like, comment and call buttons on each row. refresh resets paging to page 1 and
 * queryData fetches pages of 10, replacing the list for page 1 and appending for later pages,
 * while page is the shared cursor that only moves forward after a successful reply. Like and
 * comment actions change the Demand object in place and rebind its row. The filter ids come from
 * the arguments set by newInstance and are copied into fields by bindEvent, and initData starts
 * the first load.
 */
package com.selretro.zyc.ui.home.demand

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.other.ToastHelper
import android.majiaqi.lib.ui.recycle.divider.XDividerItemDecoration
import android.net.Uri
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.ZanResult
import com.selretro.zyc.result.bean.Demand
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

class DemandMoreFragment : CommonFragment() {

    /**
     * Sent as typeId and merchantId on every page request; they stay empty until bindEvent copies
     * them from the arguments.
     */
    private var classifyId = ""
    private var shopId = ""
    /**
     * The next 1-based page to request; queryData advances it only after a successful reply.
     */
    private var page = 1
    private lateinit var adapter: HomeDemandAdapter

    override fun initView(savedInstanceState: Bundle?) {

        adapter = HomeDemandAdapter()
        // Automatic load-more calls queryData with the current page, which already points past the
        // last page loaded.
        adapter.loadMoreModule.setOnLoadMoreListener {
            queryData()
        }
        adapter.loadMoreModule.isAutoLoadMore = true
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = true

        adapter.setOnItemChildClickListener { adapter, view, i ->
            val demand = adapter.getItem(i) as Demand
            when (view.id) {
                R.id.btnZan -> {
                    zan(demand, i)
                }
                // The share button opens the comment panel, not a share action.
                R.id.btnShare -> {
                    showEvaluate(demand, i)
                }
                R.id.btnCall -> {
                    // A null contact is sent as an empty string, which opens the dialer with the
                    // URI "tel:".
                    call(demand.purchaseContactWay ?: "")
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.dataView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.dataView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.dataView)
            .addItemDecoration(XDividerItemDecoration(context, DividerItemDecoration.VERTICAL, R.drawable.line_0_5))

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setColorSchemeColors(ContextCompat.getColor(context, R.color.themeColor))
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refresh()
        }
    }

    @SuppressLint("CheckResult")
    private fun call(phone: String) {
        // The permission result is requested, but the consumer opens the dialer in either case.
        RxPermissions(_mActivity).request(Manifest.permission.CALL_PHONE)
            .subscribe(object : Consumer<Boolean> {
                override fun accept(t: Boolean) {
                    // the dialer needs no permission: it opens whatever the answer
                    try {
                        context.startActivity(Intent().apply {
                            action = Intent.ACTION_DIAL
                            data = Uri.parse("tel:$phone")
                        })
                    } catch (e: Exception) {
                        ToastHelper.DEFAULT.show("拨号功能：${e.message}")
                    }

                }
            })
    }

    private fun refresh() {
        // Load-more is switched off while page 1 reloads, so a scroll cannot request a later page
        // in the meantime; the reply switches it back on.
        adapter.loadMoreModule.isEnableLoadMore = false
        page = 1
        queryData()
    }

    private fun queryData() {
        // The page this request was sent for, compared with page when the reply arrives.
        val index = page
        Config.Http.dataApi
            .queryDemands(Config.Http.buildParams().apply {
                put("typeId", classifyId)
                put("merchantId", shopId)
                put("isRecommend", "N")
                put("index", page)
                put("size", 10)
            })
            .compose(RxUtils.applySchedulers())
            .compose(bindToLifecycle())
            .subscribe(object : XSubscriber<BaseListResult<Demand>>() {
                override fun onSuccess(data: BaseListResult<Demand>) {
                    // Replies for a page that is no longer current are dropped; if a page-3
                    // request is pending and the user refreshes, page becomes 1 and the page-3
                    // reply sees 3 ≠ 1 and is ignored.
                    if (index != page) return
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                    adapter.loadMoreModule.isEnableLoadMore = true
                    // A failed reply marks load-more as failed and leaves page unchanged, so the
                    // same page is asked for again.
                    if (!data.isSuccess) {
                        adapter.loadMoreModule.loadMoreFail()
                    } else if (page == 1) {
                        adapter.setList(data.data)
                    } else {
                        adapter.addData(data.data)
                    }
                    if (data.isSuccess) {
                        // A short page means the end: 7 items stop further loading, while 10 items
                        // complete the load and allow page 2 to be requested.
                        if (data.data.size < 10) {
                            adapter.loadMoreModule.isEnableLoadMore = false
                        } else {
                            adapter.loadMoreModule.loadMoreComplete()
                        }
                        // Advances even after the last short page, though load-more is then off
                        // until the next refresh resets it to 1.
                        page++
                    }
                }

                // Unlike onSuccess there is no stale-page check here, so any failure stops the
                // spinner and marks load-more failed.
                override fun onFail(error: NetError) {
                    super.onFail(error)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                    adapter.loadMoreModule.isEnableLoadMore = true
                    adapter.loadMoreModule.loadMoreFail()
                }
            })
    }

    override fun bindEvent() {
        // Missing arguments fall back to empty strings, matching the field defaults.
        classifyId = arguments?.getString("classifyId") ?: ""
        shopId = arguments?.getString("shopId") ?: ""
    }

    companion object {
        /**
         * The ids travel in the arguments bundle, where bindEvent reads them back.
         */
        fun newInstance(classifyId: String, shopId: String): DemandMoreFragment {
            return DemandMoreFragment().apply {
                arguments = Bundle().apply {
                    putString("classifyId", classifyId)
                    putString("shopId", shopId)
                }
            }
        }
    }

    /**
     * Sends a like toggle for the demand; on success the server's likeNum is written into the same
     * object and its row is redrawn.
     */
    private fun zan(bean: Demand, position: Int) {
        showLoading("")
        Config.Http.dataApi
            .changeLike(Config.Http.buildParams().apply {
                put("purchaseId", bean.id)
            })
            .compose(RxUtils.applySchedulers())
            .compose(bindToLifecycle())
            .subscribe(object : XSubscriber<ZanResult>() {
                override fun onSuccess(result: ZanResult) {
                    if (result.isSuccess()) {
                        bean.likeNum = result.likeNum
                        // Rebinds the row at the position captured at click time; if the list was
                        // refreshed meanwhile it may point at a different item.
                        adapter.setData(position, bean)
                    } else {
                        toast(result.msg)
                    }
                    hideLoading()
                }

                // Errors are handled in onError rather than onFail so the loading indicator is
                // cleared here as well.
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    hideLoading()
                }
            })
    }

    override fun initData() {
        // Shows the spinner at once for the first load; the reply or failure clears it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        refresh()
    }

    private fun showEvaluate(bean: Demand, position: Int) {
        // A null demand id is sent as an empty string as the purchaseId.
        DemandEvaluatePanel(context).show(bean.id ?: "", object : ISimpleCallback<Int> {
            override fun result(data: Int) {
                // A zero count means the server sent none, so bump the local one
                if (data == 0) {
                    bean.commentsNum++
                } else {
                    bean.commentsNum = data
                }
                // The changed comment count is shown by rebinding the row at the clicked position.
                adapter.setData(position, bean)
            }
        })
    }

    override fun contentViewId(): Int {
        return R.layout.comment_swiper_refresh_list_view
    }
}
