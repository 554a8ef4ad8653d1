/*
 * Shows a panel that lists a user's products page by page, where pull-to-refresh and automatic
 * load-more both go through the same queryData request. Callers set it up with initConfig, which
 * stores userId and isPlay in the arguments; bindView reads them, sets the title and starts the
 * first refresh. The page counter is shared state: refresh resets it to 1 and each successful
 * response moves it on, so page 1 replaces the list while later pages are appended. When isPlay is
 * false, tapping a product opens the spec dialog, and choosing immediate payment sends one order
 * detail to the order confirmation screen.
 */
package com.selretro.zyc.ui.live.view.shop

import android.content.Intent
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.bean.Order
import com.selretro.zyc.result.bean.Product
import com.selretro.zyc.result.bean.ProductSpec
import com.selretro.zyc.ui.live.base.BasePanel
import com.selretro.zyc.ui.order.ConfirmOrderActivity
import com.selretro.zyc.ui.shop.product.ProductSpaceDialog

class LiveShopPanel : BasePanel() {

    private var tvTitle: TextView? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var dataView: RecyclerView? = null
    private var adapter: LiveProductAdapter? = null
    //分页页数
    private var page = 1
    /**
     * The requested page length; a response with fewer rows than this is taken as the last page
     * and turns load-more off.
     */
    private var pageSize = 10
    /**
     * Stays empty until the arguments supply it; while it is empty, queryData sends no request and
     * only stops the spinners.
     */
    private var userId = ""

    private var productSpaceDialog: ProductSpaceDialog? = null
    /**
     * When true, product taps are ignored and the title reads as the user's own products; it is
     * read from the arguments in bindView.
     */
    private var isPlay = false

    override fun initView(): Int {
        return R.layout.live_shop_panel
    }

    override fun bindView(rootView: View) {
        rootView.findViewById<ImageView>(R.id.imgBack)
            .setOnClickListener {
                dismiss()
            }
        tvTitle = rootView.findViewById(R.id.tvTitle)
        refreshLayout = rootView.findViewById(R.id.refreshLayout)
        refreshLayout?.apply {
            setColorSchemeColors(ContextCompat.getColor(context,R.color.themeColor))
            setOnRefreshListener {
                refresh()
            }
        }
        dataView = rootView.findViewById(R.id.dataView)

        adapter = LiveProductAdapter()
        // Load-more calls queryData with the current page, which the last successful response has
        // already moved on.
        adapter?.loadMoreModule?.apply {
            isAutoLoadMore = true
            isEnableLoadMore = true
            isEnableLoadMoreIfNotFullPage = true
            setOnLoadMoreListener {
                queryData()
            }
        }
        dataView?.adapter = adapter
        dataView?.layoutManager = LinearLayoutManager(rootView.context)

        productSpaceDialog = ProductSpaceDialog(rootView.context)
        adapter?.setOnItemClickListener { adapter, _, position ->
            if(!isPlay){
                val product = adapter.getItem(position) as Product
                showSpec(product)
            }
        }
        // Arguments exist only if initConfig ran before the panel was shown; without them no title
        // is set and no first load runs.
        arguments?.apply {
            userId = getString("userId") ?: ""
            isPlay = getBoolean("isPlay")
            if(isPlay){
                tvTitle?.text = "我的商品"
            }else{
                tvTitle?.text = "直播购物"
            }
            // Setting isRefreshing does not fire the refresh listener, so the spinner is shown
            // here and refresh is called directly.
            refreshLayout?.isRefreshing = true
            refresh()
        }
    }

    private fun showSpec(product: Product){
        productSpaceDialog?.show(object :ProductSpaceDialog.Callback{
            override fun callback(type: String, num: String, specInfo: ProductSpec) {
                when(type){
                    "typeByPay" -> {
                        //立即付款
                        val detail = Order.Detail()
                        detail.productId = specInfo.productId
                        detail.standardId = specInfo.id
                        detail.standardValue = specInfo.standardValue1
                        // A missing spec price counts as 0 before it is parsed into the detail.
                        detail.standardPrice = (specInfo.standardPrice ?: "0").toDouble()
                        detail.num = num.toInt()
                        detail.productName = product.title
                        detail.productImg = product.mainImg
                        detail.merchantId = product.merchantId
                        detail.merchantName = product.merchantName
                        // There is no cart entry behind this detail, because it is built straight
                        // from the chosen spec.
                        detail.cartId = null
                        detail.expressFee = specInfo.expressFee
                        productSpaceDialog?.dismiss()
                        val intent = Intent(context, ConfirmOrderActivity::class.java)
                        // ConfirmOrderActivity receives a one-element list under the "details"
                        // extra.
                        val details = arrayListOf(detail)
                        intent.putExtra("details", details)
                        startActivity(intent)
                    }
                }
            }
        },product,false)
    }

    /**
     * Returns the same panel so it can be chained; it must run before the panel is shown, because
     * bindView reads these values only once.
     */
    fun initConfig(userId: String, isPlay: Boolean): LiveShopPanel {
        arguments = Bundle().apply {
            putString("userId", userId)
            putBoolean("isPlay", isPlay)
        }
        return this
    }

    private fun refresh(){
        // Load-more is off during a refresh, so a scroll cannot request another page while page is
        // being reset; onSuccess or onFail turns it back on.
        adapter?.loadMoreModule?.isEnableLoadMore = false
        page = 1
        queryData()
    }

    fun queryData(){
        if(userId.isNotEmpty()){
            val map = ArrayMap<String,Any>()
            map["userId"] = userId
            map["index"] = page
            map["size"] = pageSize
            Config.Http.dataApi
                .getMyProductList(map)
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseListResult<Product>>(){
                    override fun onSuccess(data: BaseListResult<Product>) {
                        refreshLayout?.isRefreshing = false
                        adapter?.loadMoreModule?.isEnableLoadMore = true

                        // A failed result marks load-more as failed and leaves page unchanged, so
                        // the next load asks for the same page again.
                        if(!data.isSuccess){
                            adapter?.loadMoreModule?.loadMoreFail()
                        }else if(page == 1){
                            adapter?.setList(data.data)
                        }else{
                            adapter?.addData(data.data)
                        }

                        if(data.isSuccess){
                            // Example: with pageSize 10, a page of 7 items ends paging, while a
                            // full page of 10 completes the load and page goes from 2 to 3.
                            if(data.data.size < pageSize){
                                //禁止加载更多
                                adapter?.loadMoreModule?.isEnableLoadMore = false
                            }else{
                                adapter?.loadMoreModule?.loadMoreComplete()
                            }
                            page++
                        }
                    }

                    // A network error leaves page unchanged and turns load-more back on, so
                    // scrolling again retries the same page.
                    override fun onFail(error: NetError) {
                        super.onFail(error)
                        refreshLayout?.isRefreshing = false
                        adapter?.loadMoreModule?.isEnableLoadMore = true
                        adapter?.loadMoreModule?.loadMoreFail()
                    }
                })
        }else{
            // Without a userId the list is left as it is; only the page counter, the spinner and
            // load-more are reset.
            page = 1
            refreshLayout?.isRefreshing = false
            adapter?.loadMoreModule?.isEnableLoadMore = false
        }
    }

}
