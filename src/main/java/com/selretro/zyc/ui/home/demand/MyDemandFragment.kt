/*
 * Lists the current user's own demands with pull-to-refresh, endless paging and editing. refresh
 * resets page to 1 and calls queryData, which either replaces or appends rows and then advances
 * page; the load-more listener calls queryData directly for the next page. Adding or editing opens
 * PublishDemandFragment with request code 1, and a successful result triggers a refresh. The row
 * buttons for comments, calling and likes work as on the home list, changing the held Demand and
 * redrawing one row.
 */
package com.selretro.zyc.ui.home.demand

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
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
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.ZanResult
import com.selretro.zyc.result.bean.Demand
import com.selretro.zyc.ui.my.publish.PublishDemandFragment
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

class MyDemandFragment : CommonFragment() {

    /**
     * lateinit: initView must run before any refresh, load or row action touches it.
     */
    private lateinit var adapter: HomeDemandAdapter
    /**
     * The next page to request; it starts at 1, is reset by refresh and grows by one after each
     * successful page.
     */
    private var page = 1

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }

        })
        requireView().findViewById<TextView>(R.id.tvTitle).text = "我的求购"
        adapter = HomeDemandAdapter()
        adapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                queryData()
            }

        })
        // With auto load on and allowed on a page that does not fill the screen, the adapter asks
        // for the next page as the end of the list comes into view, even when ten rows are too few
        // to scroll.
        adapter.loadMoreModule.isAutoLoadMore = true
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = true
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val demand = adapter.getItem(position) as Demand
            when (view.id) {
                R.id.btnShare -> {
                    showEvaluate(demand, position)
                }
                R.id.btnCall -> {
                    call(demand.purchaseContactWay ?: "")
                }
                R.id.btnZan -> {
                    zan(demand, position)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.dataView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.dataView).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.dataView).addItemDecoration(
            XDividerItemDecoration(
                context,
                RecyclerView.VERTICAL,
                R.drawable.line_0_5
            )
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setColorSchemeColors(ContextCompat.getColor(context!!, R.color.themeColor))
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    refresh()
                }
            })
        // Opening an existing demand passes it to PublishDemandFragment for editing; request code
        // 1 is the one onFragmentResult checks.
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val demand = adapter.getItem(position) as Demand
                startForResult(PublishDemandFragment.newInstance(demand), 1)
            }

        })
        requireView().findViewById<TextView>(R.id.tvRight).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvRight).text = "添加"
        requireView().findViewById<TextView>(R.id.tvRight).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty PublishDemandFragment adds a new demand under the same request code, so
                // either path refreshes the list on success.
                startForResult(PublishDemandFragment(), 1)
            }
        })
    }

    override fun bindEvent() {
    }

    override fun initData() {
        // The spinner is turned on by hand because setting isRefreshing does not fire onRefresh;
        // refresh then loads page 1.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        refresh()
    }

    private fun refresh() {
        // Load-more is switched off while page 1 reloads so a scroll cannot request a later page
        // at the same time; the response switches it back on.
        adapter.loadMoreModule.isEnableLoadMore = false
        page = 1
        queryData()
    }

    fun queryData() {
        // Captures which page this request is for, so the response can be matched against page
        // when it arrives.
        val index = page
        val params = Config.Http.buildParams()
        params["index"] = page
        params["size"] = 10
        Config.Http.dataApi.getMyPurchases(params).compose(RxUtils.applySchedulers())
            .compose(bindToLifecycle())
            .subscribe(object : XSubscriber<BaseListResult<Demand>>() {

                override fun onSuccess(t: BaseListResult<Demand>) {
                    // Drops a stale response: if refresh reset page to 1 while a page 3 request
                    // was still running, that response has index 3 against page 1 and is ignored.
                    if (index != page) return
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                    adapter.loadMoreModule.isEnableLoadMore = true
                    // On a failed result the data is left alone and page does not advance, so the
                    // next load-more asks for the same page again.
                    if (!t.isSuccess) {
                        adapter.loadMoreModule.loadMoreFail()
                    } else if (page == 1) {
                        adapter.setList(t.data)
                    } else {
                        adapter.addData(t.data)
                    }
                    if (t.isSuccess) {
                        // A short page means the end: 10 rows on page 1 keep loading on and move
                        // page to 2, then 4 rows on page 2 are appended, turn loading off and move
                        // page to 3.
                        if (t.data.size < 10) {
                            adapter.loadMoreModule.isEnableLoadMore = false
                        } else {
                            adapter.loadMoreModule.loadMoreComplete()
                        }
                        page++
                    }
                }

                override fun onFail(error: NetError) {
                    super.onFail(error)
                    // A network failure also clears the spinner and shows the load-more failure
                    // state without moving page, so a retry repeats the same index.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                    adapter.loadMoreModule.isEnableLoadMore = true
                    adapter.loadMoreModule.loadMoreFail()
                }

            })
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only a result for request code 1 that is OK and carries a Bundle reloads the list from
        // page 1.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
            refresh()
        }
    }

    @SuppressLint("CheckResult")
    private fun call(phone: String) {
        val rxPermissions = RxPermissions(_mActivity)
        // Any failure to start the dial screen is caught below and shown as a toast, so a missing
        // dialer app does not crash the fragment.
        rxPermissions.request(Manifest.permission.CALL_PHONE).subscribe(object : Consumer<Boolean> {
            override fun accept(t: Boolean?) {
                // the dialer needs no permission: it opens whatever the answer
                try {
                    context?.startActivity(
                        Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:$phone")
                        )
                    )
                } catch (e: java.lang.Exception) {
                    ToastHelper.DEFAULT.show("拨号功能：${e.message}")
                }
            }
        })
    }

    private fun zan(demand: Demand, position: Int) {
        // Loading is closed in both onSuccess and onError, so every outcome of the like request
        // hides it.
        showLoading("")
        val params = Config.Http.buildParams()
        params["purchaseId"] = demand.id
        Config.Http.dataApi.changeLike(params).compose(RxUtils.applySchedulers())
            .compose(bindToLifecycle())
            .subscribe(object : XSubscriber<ZanResult>() {
                override fun onSuccess(t: ZanResult) {
                    if (t.isSuccess) {
                        // Stores the returned count in the Demand the adapter holds and redraws
                        // only that row.
                        demand.likeNum = t.likeNum
                        adapter.setData(position, demand)
                    } else {
                        toast(t.msg)
                    }
                    hideLoading()
                }

                override fun onError(t: Throwable?) {
                    super.onError(t)
                    hideLoading()
                }
            })
    }

    private fun showEvaluate(demand: Demand, position: Int) {
        // context!! requires the fragment to be attached when the button is pressed.
        val panel = DemandEvaluatePanel(context!!)
        panel.show(demand.id ?: "", object : ISimpleCallback<Int> {
            override fun result(data: Int) {
                // 0 means one comment was added, otherwise data is the new total
                if (data == 0) {
                    // Example: 4 comments and a result of 0 give 5; a result of 9 sets 9.
                    demand.commentsNum = demand.commentsNum + 1
                } else {
                    demand.commentsNum = data
                }
                adapter.setData(position, demand)
            }
        })
    }

    /**
     * The layout must hold btnBack, tvTitle, tvRight, dataView and refreshLayout, all looked up
     * with requireView.
     */
    override fun contentViewId(): Int {
        return R.layout.my_demand_fragment
    }
}
