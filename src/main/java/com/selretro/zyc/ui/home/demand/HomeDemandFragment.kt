/*
 * Shows a short list of demands on the home screen and handles the per-row actions. initView
 * builds the adapter and wires its child clicks to the comment panel, the dialer and the like
 * request. initData loads the list and sets init, so each later return to visibility reloads it.
 * Each row action changes the Demand object held by the adapter and redraws only that row with
 * setData, without querying again. The list is not paged here; the more button hands off to
 * DemandAllFragment instead.
 */
package com.selretro.zyc.ui.home.demand

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.other.ToastHelper
import android.majiaqi.lib.ui.recycle.divider.XDividerItemDecoration
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.ZanResult
import com.selretro.zyc.result.bean.Demand
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

class HomeDemandFragment : CommonFragment() {

    /**
     * Created in initView; the safe calls below do nothing while it is still null.
     */
    private var adapter: HomeDemandAdapter? = null
    /**
     * Stays false until initData has sent the first query, so onSupportVisible does not reload
     * before that; once set, every later visibility reloads the list.
     */
    private var init = false

    override fun initView(savedInstanceState: Bundle?) {
        adapter = HomeDemandAdapter()
        // Position is the row index at click time and is passed on so each handler can redraw that
        // same row.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val demand = adapter.getItem(position) as Demand
            when (view.id) {
                R.id.btnShare -> {
                    showEvaluate(demand, position)
                }
                R.id.btnCall -> {
                    call(demand.purchaseContactWay?:"")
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
        // Starts the full list from the fragment two levels up, which must be an MSupportFragment;
        // with no grandparent the safe call makes the click do nothing.
        requireView().findViewById<RelativeLayout>(R.id.btnMore)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    (parentFragment?.parentFragment as MSupportFragment?)
                        ?.start(DemandAllFragment())
                }

            })
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        if (init) {
            queryData()
        }
    }

    override fun bindEvent() {
    }

    @SuppressLint("CheckResult")
    private fun call(phone: String) {
        val rxPermissions = RxPermissions(_mActivity)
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
                    // Any exception from starting the activity, such as no app handling
                    // ACTION_DIAL, is shown as a toast with its message instead of crashing.
                    ToastHelper.DEFAULT.show("拨号功能：${e.message}")
                }
            }
        })
    }

    override fun initData() {
        queryData()
        init = true
    }

    /**
     * Always asks for index 1 with size 10 and replaces the whole list with setList, so a reload
     * shows only that first page and never appends.
     */
    private fun queryData() {
        val params = Config.Http.buildParams()
        params["merchantId"] = ""
        params["index"] = 1
        params["size"] = 10
        Config.Http.dataApi.queryDemands(params).compose(RxUtils.applySchedulers())
            .compose(bindToLifecycle())
            .subscribe(object : XSubscriber<BaseListResult<Demand>>() {

                override fun onSuccess(t: BaseListResult<Demand>) {
                    adapter?.setList(t.data)
                }
            })
    }

    private fun zan(demand: Demand, position: Int) {
        // Loading is hidden in both onSuccess and onError, so every outcome of the request closes
        // it.
        showLoading("")
        val params = Config.Http.buildParams()
        params["purchaseId"] = demand.id
        Config.Http.dataApi.changeLike(params).compose(RxUtils.applySchedulers())
            .compose(bindToLifecycle())
            .subscribe(object : XSubscriber<ZanResult>() {
                override fun onSuccess(t: ZanResult) {
                    if (t.isSuccess) {
                        // Writes the server's count into the same Demand object the adapter holds,
                        // then redraws just that row.
                        demand.likeNum = t.likeNum
                        adapter?.setData(position, demand)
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
        // context!! needs the fragment to be attached; when detached this throws before the panel
        // is shown.
        val panel = DemandEvaluatePanel(context!!)
        panel.show(demand.id ?: "", object : ISimpleCallback<Int> {
            override fun result(data: Int) {
                // 0 means one comment was added, otherwise data is the new total
                if (data == 0) {
                    // Example: with 4 comments, a result of 0 gives 5, while a result of 7 sets 7.
                    demand.commentsNum = demand.commentsNum + 1
                } else {
                    demand.commentsNum = data
                }
                adapter?.setData(position, demand)
            }
        })
    }

    /**
     * The layout must contain dataView and btnMore, since initView looks both up with requireView.
     */
    override fun contentViewId(): Int {
        return R.layout.home_supply_fragment
    }
}
