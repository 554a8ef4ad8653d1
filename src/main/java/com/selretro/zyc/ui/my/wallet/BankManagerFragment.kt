/*
 * Lists the user's bank cards in a pull-to-refresh list and hands the tapped card back to the
 * screen that opened this one. queryBank is the only load path: the first load, a swipe, and any
 * RefreshBus event whose status equals RefreshBus.refreshBank all call it. Each call fetches the
 * whole list and replaces the adapter's contents. A successful or failed response stops the
 * spinner. The append button opens AppendBankFragment, and the bus subscription gives other
 * screens a way to ask for a reload.
 */
package com.selretro.zyc.ui.my.wallet

import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.bean.BankCard
import com.selretro.zyc.result.bean.RefreshBus

class BankManagerFragment : CommonFragment() {

    /**
     * Created in initView. queryBank's success callback writes to it, so a response must not
     * arrive before initView has run.
     */
    private lateinit var mBankCardAdapter: BankCardAdapter

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }
        requireView().findViewById<TextView>(R.id.tvTitle).text = "银行卡管理"
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
                .setColorSchemeColors(ContextCompat.getColor(context, R.color.themeColor))
        // A swipe reloads the full card list and does not page through it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            queryBank()
        }
        requireView().findViewById<RecyclerView>(R.id.mDataView).layoutManager = LinearLayoutManager(context)
        mBankCardAdapter = BankCardAdapter()
        requireView().findViewById<RecyclerView>(R.id.mDataView).adapter = mBankCardAdapter
        // The cast assumes every adapter item is a BankCard. The card goes back under the key
        // "card" with RESULT_OK, and then this screen closes, so the caller reads that key.
        mBankCardAdapter.setOnItemClickListener(OnItemClickListener { baseQuickAdapter, _, position ->
            val card = baseQuickAdapter.getItem(position) as BankCard
            setFragmentResult(RESULT_OK, Bundle().apply {
                putParcelable("card", card)
            })
            pop()
        })
        // The subscription is tagged with this fragment. The safe call drops a null event, and any
        // other status is ignored, so only a refreshBank event triggers a reload.
        BusProvider.getBus().subscribe<RefreshBus>(this, object : RxBus.Callback<RefreshBus>() {
            override fun onEvent(refreshBus: RefreshBus?) {
                if (refreshBus?.status == RefreshBus.refreshBank) {
                    queryBank()
                }
            }
        })
    }


    override fun bindEvent() {
        requireView().findViewById<Button>(R.id.appendBank).setOnClickListener {
            start(AppendBankFragment())
        }
    }

    override fun initData() {
        // The spinner is switched on by hand because the refresh listener fires only on a user
        // swipe, not on this programmatic load.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        queryBank()
    }

    /**
     * Requests the card list with the common parameters from Config.Http.buildParams. The request
     * is tied to this fragment's lifecycle and passed through the shared scheduler transform
     * before it is subscribed.
     */
    private fun queryBank() {
        Config.Http.dataApi.getUserBank(Config.Http.buildParams())
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseListResult<BankCard>>() {
                    override fun onSuccess(data: BaseListResult<BankCard>) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                        // refresh receives the whole list in data.data, so an empty response
                        // clears the previously shown cards.
                        mBankCardAdapter.refresh(data.data)
                    }

                    override fun onFail(error: NetError) {
                        // Runs the base class's failure handling first. The old rows stay on
                        // screen and only the spinner is stopped.
                        super.onFail(error)
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                    }
                })
    }


    override fun contentViewId(): Int {
        return R.layout.bank_manager_fragment
    }

    override fun rxBusEnable(): Boolean {
        return true
    }
}
