/*
 * Shows the user's recharge history in a pull-to-refresh list. Both the first load and every pull
 * run queryData, which replaces the whole list with the server's records. The refresh spinner is
 * turned on before the first request, and it is turned off when the request succeeds or fails.
 */
package com.selretro.zyc.ui.my.wallet

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.bean.RechargeLog
import kotlinx.android.synthetic.main.cash_log_fragment.*

class RechargeLogFragment : CommonFragment() {

    // Assigned in initView; queryData's success handler uses it, so initView must run before any
    // response arrives.
    private lateinit var adapter: RechargeLogAdapter


    override fun contentViewId(): Int {
        // Reuses the cash log layout, which supplies the back button, title, refresh layout and
        // list used here.
        return R.layout.cash_log_fragment
    }

    override fun initData() {
        this.refreshLayout.isRefreshing = true
        queryData()
    }

    private fun queryData() {
        Config.Http.dataApi.getRechargeRecord(Config.Http.buildParams()).compose(bindToLifecycle<BaseListResult<RechargeLog>>())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseListResult<RechargeLog>>() {
                    override fun onSuccess(data: BaseListResult<RechargeLog>) {
                        this@RechargeLogFragment.refreshLayout.isRefreshing = false
                        adapter.refresh(data.data)
                    }

                    override fun onFail(error: NetError) {
                        // The base handler runs first, then the spinner is cleared so that a
                        // failed pull does not keep spinning.
                        super.onFail(error)
                        this@RechargeLogFragment.refreshLayout.isRefreshing = false

                    }
                })
    }

    override fun initView(savedInstanceState: Bundle?) {
        this.btnBack.setOnClickListener { pop() }
        this.tvTitle.text = "充值记录"

        this.refreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.themeColor))
        this.refreshLayout.setOnRefreshListener {
            queryData()
        }

        adapter = RechargeLogAdapter()
        this.dataView.adapter = adapter

    }

    override fun bindEvent() {
    }
}
