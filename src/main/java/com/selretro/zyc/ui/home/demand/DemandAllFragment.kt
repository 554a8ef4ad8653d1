/*
 * Shows a searchable list of Demand entries, loaded 10 at a time from queryDemands, where each row
 * can be dialed, liked or commented on. Pull-to-refresh, the Enter key and the first load all
 * reach queryData; refresh first resets the shared page counter. queryData and its callback share
 * that counter. Page 1 replaces the list, later pages are appended, and the counter advances only
 * after a successful response. Like and comment actions change the Demand in place and rebind only
 * that row.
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
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.tools.other.ToastHelper
import android.majiaqi.lib.ui.recycle.divider.XDividerItemDecoration
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.ZanResult
import com.selretro.zyc.result.bean.Demand
import com.tbruyelle.rxpermissions2.RxPermissions

class DemandAllFragment : CommonFragment() {

    private lateinit var adapter: HomeDemandAdapter
    /**
     * This is the next page to request, starting at 1. refresh resets it and each successful
     * response increments it.
     */
    private var page = 1

    override fun contentViewId(): Int = R.layout.all_search_fragment

    override fun initView(savedInstanceState: Bundle?) {
        getView().findViewById<ImageView>(R.id.btnBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                pop()
            }
        })
        getView().findViewById<TextView>(R.id.tvTitle).text = "更多求购"
        getView().findViewById<EditText>(R.id.btnSearch).hint = "搜索您想要的求购信息"

        adapter = HomeDemandAdapter()
        // The footer triggers this and queryData asks for the current page, which the last
        // successful response has already advanced.
        adapter.loadMoreModule.setOnLoadMoreListener (object : OnLoadMoreListener{
            override fun onLoadMore() {
                queryData()
            }
        })
        adapter.loadMoreModule.isAutoLoadMore = true
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = true

        adapter.setOnItemChildClickListener(object : OnItemChildClickListener{
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val item = adapter.getItem(position) as Demand
                when (view.id) {
                    R.id.btnShare -> {
                        showEvaluate(item, position)
                    }
                    R.id.btnCall -> {
                        call(item.purchaseContactWay ?: "")
                    }
                    R.id.btnZan -> {
                        zan(item, position)
                    }
                }
            }
        })
        getView().findViewById<RecyclerView>(R.id.dataView).adapter = adapter
        getView().findViewById<RecyclerView>(R.id.dataView).layoutManager = LinearLayoutManager(context)
        getView().findViewById<RecyclerView>(R.id.dataView).addItemDecoration(XDividerItemDecoration(context, 1,
            R.drawable.line_0_5))

        view.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(ContextCompat.getColor(context, R.color.themeColor))
        view.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener (object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                refresh()
            }
        })
    }

    override fun bindEvent() {
        view.findViewById<EditText>(R.id.btnSearch).setOnKeyListener(object : View.OnKeyListener{
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Only Enter on key-up starts a search, so one press runs one refresh rather than
                // one per down and up event. Returning false leaves the key to the EditText's
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        view.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
                        refresh()
                    }
                }
                return false
            }
        })
    }

    override fun initData() {
        view.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        queryData()
    }

    private fun refresh() {
        // This stops the footer from asking for a later page while page 1 is loading. onSuccess
        // and onFail turn load-more back on.
        adapter.loadMoreModule.isEnableLoadMore = false
        page = 1
        queryData()
    }

    fun queryData() {
        // This records which page the request is for, so the callback can tell whether a refresh
        // changed page before the response arrived.
        val index = page
        Kits.XKeyboard.hideKeyboard(view.findViewById(R.id.btnSearch))
        val request = Config.Http.dataApi.queryDemands(Config.Http.buildParams().apply {
            put("typeId", "")
            put("merchantId", "")
            put("isRecommend", "N")
            // The size of 10 matches the full-page check in onSuccess.
            put("index", page)
            put("size", 10)
            put("searchValue", view.findViewById<EditText>(R.id.btnSearch).text.toString())
        })
        request.compose(RxUtils.applySchedulers()).compose(bindToLifecycle())
            .subscribe(object : XSubscriber<BaseListResult<Demand>>(){
                override fun onSuccess(data: BaseListResult<Demand>) {
                    // A stale response is dropped. If page 3 was requested and a refresh reset
                    // page to 1 in the meantime, 3 != 1 and the result is ignored, which leaves
                    // the list to the newer request.
                    if (index != page) return
                    view.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                    adapter.loadMoreModule.isEnableLoadMore = true
                    // A failed result keeps the current rows and marks the footer as failed. Page
                    // is not advanced, so a retry asks for the same page.
                    if (!data.isSuccess) {
                        adapter.loadMoreModule.loadMoreFail()
                    } else if (page == 1) {
                        adapter.setList(data.data)
                    } else {
                        adapter.addData(data.data)
                    }
                    if (data.isSuccess) {
                        // A short page means no more data. With size 10, a response of 7 items
                        // turns load-more off, while exactly 10 completes this load and allows
                        // another. In both cases page moves on, for example from 2 to 3.
                        if (data.data.size < 10) {
                            adapter.loadMoreModule.isEnableLoadMore = false
                        } else {
                            adapter.loadMoreModule.loadMoreComplete()
                        }
                        page ++
                    }
                }

                // A network error leaves page unchanged, so the next load-more or refresh repeats
                // the same page.
                override fun onFail(error: NetError) {
                    super.onFail(error)
                    view.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                    adapter.loadMoreModule.isEnableLoadMore = true
                    adapter.loadMoreModule.loadMoreFail()
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun call(phone: String) {
        // The granted flag given to this block is not read.
        RxPermissions(_mActivity).request(Manifest.permission.CALL_PHONE).subscribe {
            // the dialer needs no permission: it opens whatever the answer
            try {
                context!!.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone}")))
            } catch (e: Exception) {
                ToastHelper.DEFAULT.show("拨号功能：${e.message}")
            }
        }
    }

    private fun zan(item: Demand, position: Int) {
        showLoading("")
        Config.Http.dataApi.changeLike(Config.Http.buildParams().apply {
            put("purchaseId", item.id)
        }).compose(RxUtils.applySchedulers()).compose(bindToLifecycle())
            .subscribe(object : XSubscriber<ZanResult>(){
                override fun onSuccess(data: ZanResult) {
                    if (data.isSuccess) {
                        // The server's like count replaces the local one, and setData puts the
                        // item back at position so only that row is redrawn.
                        item.likeNum = data.likeNum
                        adapter.setData(position, item)
                    } else {
                        toast(data.msg)
                    }
                    hideLoading()
                }

                override fun onError(t: Throwable?) {
                    super.onError(t)
                    hideLoading()
                }
            })
    }

    private fun showEvaluate(item: Demand, position: Int) {
        DemandEvaluatePanel(context!!).show(item.id ?: "", object : ISimpleCallback<Int>{
            override fun result(data: Int) {
                // A result of 0 adds one to the local count, and any other value becomes the
                // count. With 4 comments, 0 gives 5 and 9 gives 9.
                if (data == 0) {
                    item.commentsNum = item.commentsNum + 1
                } else {
                    item.commentsNum = data
                }
                adapter.setData(position, item)
            }
        })
    }
}
