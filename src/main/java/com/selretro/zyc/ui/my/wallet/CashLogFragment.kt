/*
 * Shows the user's withdrawal history in a pull-to-refresh list. queryData is the only load path,
 * used both by the first load and by a swipe. Each call fetches the complete record list and
 * replaces everything in the adapter. A successful or failed response stops the spinner, and a
 * failure leaves the rows that were already shown.
 */
package com.selretro.zyc.ui.my.wallet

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
import com.selretro.zyc.result.bean.CashLog

class CashLogFragment : CommonFragment() {

    /**
     * Created in initView and filled only by queryData's success callback, so a response must not
     * arrive before initView has run.
     */
    private lateinit var adapter: CashLogAdapter

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }
        requireView().findViewById<TextView>(R.id.tvTitle).text = "提现记录"
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
                .setColorSchemeColors(ContextCompat.getColor(context, R.color.themeColor))
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            queryData()
        }
        adapter = CashLogAdapter()
        // Only the adapter is attached here. Any layout manager for this list has to come from
        // elsewhere, such as the layout.
        requireView().findViewById<RecyclerView>(R.id.dataView).adapter = adapter
    }

    /**
     * Left empty because this screen has no controls beyond back and swipe-to-refresh, which
     * initView wires.
     */
    override fun bindEvent() {
    }

    override fun initData() {
        // The spinner is set by hand because the swipe listener does not fire for this first,
        // programmatic load.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        queryData()
    }

    /**
     * Builds the request from the common parameters, ties it to the fragment's lifecycle and
     * applies the shared scheduler transform before subscribing.
     */
    private fun queryData() {
        Config.Http.dataApi.getWithdrawalEecord(Config.Http.buildParams())
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseListResult<CashLog>>() {
                    override fun onSuccess(data: BaseListResult<CashLog>) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                        // An empty data.data list clears whatever history was shown before.
                        adapter.refresh(data.data)
                    }

                    override fun onFail(error: NetError) {
                        // The base class's failure handling runs first, and then the spinner is
                        // stopped so the user can swipe again.
                        super.onFail(error)
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                    }
                })
    }

    override fun contentViewId(): Int {
        return R.layout.cash_log_fragment
    }
}
