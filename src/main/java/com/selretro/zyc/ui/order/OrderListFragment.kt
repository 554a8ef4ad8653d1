/*
 * Shows one status's orders as a paged list with pull-to-refresh and automatic load-more, and lets
 * the user act on each order from buttons in its row. The status string travels from newInstance
 * through the arguments into initView. initData then starts the first load through refresh.
 * queryData fills or extends the adapter and moves the shared page counter forward. Row buttons
 * either start a payment through the lazily built PayHelper or call refund, confirm-receipt or
 * cancel endpoints, and remove the row when the server reports success.
 */
package com.selretro.zyc.ui.order

import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.rxbus.RxBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.bean.Order
import com.selretro.zyc.ui.pay.BasePay
import com.selretro.zyc.ui.pay.PayHelper

class OrderListFragment : CommonFragment() {
    companion object {
        /**
         * The status is stored under the key "orderStatus", which initView reads back; a missing
         * value becomes an empty string there.
         */
        fun newInstance(orderStatus: String): OrderListFragment {
            val fragment = OrderListFragment()
            val bundle = Bundle()
            bundle.putString("orderStatus", orderStatus)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var orderStatus: String = ""
    var mAdapter: OrderAdapter? = null
    /**
     * Holds the next page index to request. A value of 1 means the response replaces the list, and
     * it only increases after a successful response.
     */
    private var page = 1
    /**
     * Built on first use with the host activity. The callback can call mPayHelper.doLooperQuery()
     * because the lazy value is already set by the time a payment callback fires. onDestroy also
     * reads it, so it is created there if no payment ever started.
     */
    val mPayHelper: PayHelper by lazy {
        PayHelper(_mActivity, object : BasePay.PayHelperCallback {
            // Once the payment app has been woken, shows a loading dialog and polls for the
            // result; onFinish, onError or onCancel later hides the dialog.
            override fun onWakeUpSuccess(orderId: String) {
                showLoading("支付中")
                mPayHelper.doLooperQuery()
            }

            override fun onError(msg: String) {
                toast("支付被取消")
                hideLoading()
            }

            override fun onCancel() {
                toast("支付被取消")
                hideLoading()
            }

            // Reloads from page 1 so the list shows the order's state after payment.
            override fun onFinish(orderId: String) {
                toast("支付成功")
                refresh()
                hideLoading()
            }
        })
    }

    override fun bindEvent() {

    }

    override fun contentViewId(): Int {
        return R.layout.comment_swiper_refresh_list_view
    }

    override fun initView(savedInstanceState: Bundle?) {
        orderStatus = arguments?.getString("orderStatus") ?: ""
        // context!! throws if the fragment is not attached when the view is set up.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(ContextCompat.getColor(context!!, R.color.themeColor));
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refresh()
            }

        })
        // The adapter has to exist before the next line gives it to the RecyclerView, or the view
        // would get null.
        initAdapter()
        requireView().findViewById<RecyclerView>(R.id.dataView).adapter = mAdapter
        // Orders changed elsewhere arrive as an OrderEvent and are removed from this list by their
        // id.
        BusProvider.getBus().subscribe(this, object : RxBus.Callback<OrderEvent>() {
            override fun onEvent(event: OrderEvent) {
                mAdapter?.remove(event.orderId)
            }
        })
    }

    private fun initAdapter() {
        mAdapter = OrderAdapter()
        mAdapter?.loadMoreModule?.apply {
            isAutoLoadMore = true
            isEnableLoadMore = true
            // Lets load-more trigger even when the first page does not fill the screen.
            isEnableLoadMoreIfNotFullPage = true
            setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    // Requests the current value of page, which the last successful response
                    // already advanced.
                    queryData()
                }
            })
        }
        mAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                val order = adapter.getItem(i) as Order
                (parentFragment as? MSupportFragment)?.start(OrderDetailFragment.newInstance(order.id
                        ?: ""))
            }

        })
        mAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                val order = adapter.getItem(i) as Order
                // One parameter map carrying orderId is built per click and shared by whichever
                // endpoint the pressed button selects.
                val map = Config.Http.buildParams()
                map.put("orderId", order.id)
                when (view.id) {
                    R.id.empty_payBtn -> {//付款
                        mPayHelper.doPay(order.id ?: "")
                    }
                    R.id.empty_refundBtn -> {//退款
                        showLoading("")
                        Config.Http.dataApi.refund(map).compose(bindToLifecycle())
                                .compose(RxUtils.applySchedulers())
                                .subscribe(object : XSubscriber<BaseResult>() {
                                    override fun onSuccess(data: BaseResult) {
                                        hideLoading()
                                        if (data.isSuccess()) {
                                            // Removes the row at the position captured at click
                                            // time, and only after the server confirms success; on
                                            // failure the server message is shown instead.
                                            mAdapter?.removeData(i)
                                        } else {
                                            toast(data.msg)
                                        }
                                    }

                                    override fun onFail(error: NetError) {
                                        super.onFail(error)
                                        hideLoading()
                                    }
                                })
                    }
                    R.id.empty_evaluateBtn -> {//评价订单
                        (parentFragment as? MSupportFragment)?.start(OrderEvaluateFragment.newInstance(order.id
                                ?: ""))
                    }
                    R.id.empty_confirmBtn -> {//确认收货
                        showLoading("")
                        Config.Http.dataApi.confirmReceipt(map).compose(bindToLifecycle())
                                .compose(RxUtils.applySchedulers())
                                .subscribe(object : XSubscriber<BaseResult>() {
                                    override fun onSuccess(data: BaseResult) {
                                        hideLoading()
                                        if (data.isSuccess()) {
                                            // As with refund, the row is only dropped when the
                                            // confirm-receipt response reports success.
                                            mAdapter?.removeData(i)
                                        } else {
                                            toast(data.msg)
                                        }
                                    }

                                    override fun onFail(error: NetError) {
                                        super.onFail(error)
                                        hideLoading()
                                    }
                                })
                    }
                    R.id.itemOrderCancelBtn -> {//取消订单
                        showLoading("")
                        Config.Http.dataApi.cancelOrder(map).compose(bindToLifecycle())
                                .compose(RxUtils.applySchedulers())
                                .subscribe(object : XSubscriber<BaseResult>() {
                                    override fun onSuccess(data: BaseResult) {
                                        hideLoading()
                                        if (data.isSuccess()) {
                                            // A cancelled order leaves this list the same way, by
                                            // position, once the server accepts it.
                                            mAdapter?.removeData(i)
                                        } else {
                                            toast(data.msg)
                                        }
                                    }

                                    override fun onFail(error: NetError) {
                                        super.onFail(error)
                                        hideLoading()
                                    }
                                })
                    }
                }
            }
        })
    }

    fun refresh() {
        // Load-more is switched off while page 1 is fetched so a scroll cannot start a second
        // request at the same time. Both onSuccess and onFail switch it back on.
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        page = 1
        queryData()
    }

    override fun initData() {
        // refresh() does not show the spinner itself, so the first load turns it on here;
        // queryData turns it off in either outcome.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        refresh()
    }

    private fun queryData() {
        val orderApi = Config.Http.dataApi
        val map = Config.Http.buildParams()
        map["status"] = orderStatus
        // After the first successful load page is 2, so the next load-more sends pageIndex 2.
        map["pageIndex"] = page
        map["merchantId"] = ""
        map["pageSize"] = 10
        // The subscription is tied to the fragment lifecycle, and the schedulers are applied so
        // the callbacks can touch views.
        orderApi.queryUserOrders(map).compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseListResult<Order>>() {
                    override fun onSuccess(data: BaseListResult<Order>) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.isRefreshing = false
                        mAdapter?.loadMoreModule?.isEnableLoadMore = true
                        // Page 1 replaces the whole list, for example after a pull-to-refresh.
                        // Later pages are appended. This happens before isSuccess is checked.
                        if (page == 1) {
                            mAdapter?.setList(data.data)
                        } else {
                            mAdapter?.addData(data.data)
                        }
                        if (data.isSuccess) {
                            // a short page means there is nothing more to load
                            if (data.data.size < 10) {
                                mAdapter?.loadMoreModule?.isEnableLoadMore = false
                            } else {
                                mAdapter?.loadMoreModule?.loadMoreComplete()
                            }
                            // page only advances on a successful result, so a failed one asks for
                            // the same page again.
                            page++
                        }
                    }

                    override fun onFail(error: NetError) {
                        super.onFail(error)
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.isRefreshing = false
                        mAdapter?.loadMoreModule?.isEnableLoadMore = true
                        // Shows the load-more failure state. page is unchanged, so a retry
                        // requests the same page.
                        mAdapter?.loadMoreModule?.loadMoreFail()
                    }
                })
    }

    override fun rxBusEnable(): Boolean {
        return true
    }

    /**
     * Releases the pay helper after the base class has finished its own teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPayHelper.onDestroy()
    }
}
