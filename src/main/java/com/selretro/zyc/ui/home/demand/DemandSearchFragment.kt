/*
 * Runs a keyword search over purchase-demand listings and shows the results in a list whose rows
 * can dial a contact, open a comment panel or toggle a like. The demand type comes from the
 * fragment arguments: newInstance stores it, and bindEvent copies it into type before any search
 * can run. Pressing Enter in btnSearch calls queryData, which requests the first page and replaces
 * the adapter's contents. Like and comment results change the clicked Demand in place, then
 * adapter.setData at the same position redraws that row.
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

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.ZanResult
import com.selretro.zyc.result.bean.Demand
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.supply_search_fragment.*

class DemandSearchFragment : CommonFragment() {

    // Created in initView. The click listener, queryData, zan and showEvaluate all use it, so none
    // of them may run before initView.
    private lateinit var adapter: HomeDemandAdapter
    // Sent as typeId on every search. It stays empty if the arguments hold no "type" value.
    private var type = ""

    override fun contentViewId(): Int = R.layout.supply_search_fragment
    override fun initData() {}

    override fun initView(savedInstanceState: Bundle?) {
        btnSearch.hint = "搜索您想要的求购信息"

        adapter = HomeDemandAdapter()
        // The item is looked up by adapter position i, and the clicked child is dispatched by view
        // id. Only the ids registered in HomeDemandAdapter's init reach this listener.
        adapter.setOnItemChildClickListener { adapter, view, i ->
            val demand = adapter!!.getItem(i) as Demand
            when (view.id) {
                R.id.btnCall -> {
                    // A null contact value becomes an empty string, so the dialer opens with the
                    // bare "tel:" URI.
                    call(demand.purchaseContactWay ?: "")
                }

                R.id.btnShare -> {
                    // The btnShare child opens the comment panel, not a share action.
                    showEvaluate(demand, i)
                }
                R.id.btnZan -> {
                    zan(demand, i)
                }
            }
        }
        dataView.adapter = adapter
        dataView.layoutManager = LinearLayoutManager(context)
        // Adds a divider under the rows, drawn with the line_0_5 drawable.
        dataView.addItemDecoration(
            XDividerItemDecoration(
                context,
                1,
                R.drawable.line_0_5
            )
        )
    }

    override fun bindEvent() {
        arguments?.let {
            // A missing argument, or one stored as null, leaves type as an empty string.
            type = it.getString("type") ?: ""
        }

        btnSearch.setOnKeyListener { v, keyCode, event ->
            // Search when the Enter key is released
            if (keyCode == 66) {
                if (event.action == 1) {
                    queryData()
                }

            }
            // Returning false does not consume the key, so other handlers still see it after a
            // search is started.
            false
        }
    }

    fun queryData() {
        // The keyboard is hidden before the empty check, so it closes even when nothing is
        // searched.
        Kits.XKeyboard.hideKeyboard(btnSearch)
        if (btnSearch.text.toString().isEmpty()) {
            // Empty input clears the list with no network request.
            adapter.refresh(ArrayList())
            return
        }

        Config.Http
            .dataApi
            .queryDemands(Config.Http
                .buildParams().apply {
                    put("typeId", type)
                    put("merchantId", "")
                    put("isRecommend", "N")
                    // Only page 1, up to 10 items, is requested, and each new search replaces the
                    // previous results.
                    put("index", 1)
                    put("size", 10)
                    put("searchValue", btnSearch.text.toString())
                }
            )
            .compose(RxUtils.applySchedulers())
            .compose(bindToLifecycle())
            .subscribe(object : XSubscriber<BaseListResult<Demand>>() {
                override fun onSuccess(d: BaseListResult<Demand>) {
                    adapter.loadMoreModule.isEnableLoadMore = true
                    // setList replaces the whole list. A toast follows when the server returns no
                    // items.
                    adapter.setList(d.data)
                    if(d.data.isEmpty()){
                        toast("未查询到相关信息")
                    }
                }

                override fun onFail(error: NetError) {
                    super.onFail(error)
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun call(num: String) {
        // The cast requires the host to be a FragmentActivity, or this line throws.
        RxPermissions(_mActivity as FragmentActivity)
            .request(Manifest.permission.CALL_PHONE)
            .subscribe {
                // the dialer needs no permission: it opens whatever the answer
                try {
                    // Any exception from starting the dial intent is shown as a toast with its
                    // message instead of crashing.
                    context.startActivity(Intent(Intent.ACTION_DIAL,Uri.parse("tel:$num")))
                } catch (e: Exception) {
                    ToastHelper.DEFAULT.show("拨号功能：${e.message}")
                }

            }
    }

    private fun zan(demand: Demand, index: Int) {
        // The loading indicator is hidden in both onSuccess and onError below.
        showLoading("")
        Config.Http
            .dataApi
            .changeLike(Config.Http
                .buildParams().apply {
                    put("purchaseId", demand.id)
                }
            )
            .compose(RxUtils.applySchedulers())
            .compose(bindToLifecycle())
            .subscribe(object : XSubscriber<ZanResult>() {
                override fun onSuccess(d: ZanResult) {
                    if (d.isSuccess) {
                        // The like count is taken from the server, not computed locally. For
                        // example, with likeNum 3 and a response of 4, the row redraws showing 4.
                        demand.likeNum = d.likeNum
                        adapter.setData(index, demand)
                    } else {
                        toast(d.msg)
                    }
                    hideLoading()
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    hideLoading()
                }
            })
    }

    private fun showEvaluate(demand: Demand, index: Int) {
        // A null demand id is passed to the panel as an empty string.
        DemandEvaluatePanel(context).show(demand.id ?: "", object : ISimpleCallback<Int> {
            override fun result(data: Int) {
                // 0 means one comment was added; otherwise data is the new total
                if (data == 0) {
                    // Example: with commentsNum 2, a result of 0 gives 3, while a result of 7 sets
                    // 7.
                    demand.commentsNum = demand.commentsNum + 1
                } else {
                    demand.commentsNum = data
                }
                adapter.setData(index, demand)
            }
        })
    }


    companion object {
        /**
         * Builds the fragment with type in its arguments, where bindEvent reads it.
         */
        fun newInstance(type: String): DemandSearchFragment {
            return DemandSearchFragment().apply {
                arguments = Bundle().apply {
                    putString("type", type)
                }
            }
        }
    }
}
