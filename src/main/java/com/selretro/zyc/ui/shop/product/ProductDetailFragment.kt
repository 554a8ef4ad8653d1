/*
 * Shows one product's details: initView wires the fading toolbar, the two tabs that switch between
 * a WebView description and a RecyclerView of reviews, and the WebView settings. initData then
 * reads the id and title from the arguments built by newInstance and starts two requests. The
 * product request fills price, sales, freight, description, banner and collect state through
 * showProduct, or toasts and closes the screen on failure, while the review request feeds the
 * adapter. The spec, add-to-cart and buy buttons all open one lazily created spec dialog with the
 * loaded product, so they rely on the product request having succeeded.
 */
package com.selretro.zyc.ui.shop.product

import android.content.Context
import android.graphics.Color
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.imp.IFragmentCallback
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.selretro.zyc.R
import com.selretro.zyc.config.API
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.result.bean.MTabItem
import com.selretro.zyc.result.bean.Product
import com.selretro.zyc.result.bean.ProductEvaluate
import com.selretro.zyc.ui.shop.CartFragment
import com.selretro.zyc.weiget.DrawableTextView
import com.zhouwei.mzbanner.MZBannerView

class ProductDetailFragment : CommonFragment() {
    companion object {

        /**
         * Packs the title and product id under the keys "title" and "productId", which initData
         * reads back later.
         */
        fun newInstance(title: String, productId: String): ProductDetailFragment {
            val fragment = ProductDetailFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("productId", productId)
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Set only when the hosting context implements IFragmentCallback; otherwise it stays null and
     * pop skips the notification.
     */
    private var mIFragmentCallback: IFragmentCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            mIFragmentCallback = context as? IFragmentCallback
        } catch (e: Exception) {
        }

    }

    override fun pop() {
        // Sends the host an empty message before the normal pop, so the host hears about every
        // close, including the automatic one after a failed load.
        mIFragmentCallback?.onHandlerMessage("")
        super.pop()
    }

    override fun contentViewId(): Int {
        return R.layout.product_detail_fragment
    }

    private var mBannerView: MZBannerView<String>? = null
    /**
     * Created in initView and refreshed by getProductComment, so initView must run before the
     * review request returns.
     */
    internal lateinit var mAdapter: ProductEvaluateAdapter
    /**
     * Assigned in initData from the arguments, falling back to an empty id when none was passed.
     */
    internal lateinit var productId: String
    override fun initView(savedInstanceState: Bundle?) {

        view!!.findViewById<ImageView>(R.id.btnBack)
                .setOnClickListener { pop() }

        view!!.findViewById<NestedScrollView>(R.id.scrollView)
                .setOnScrollChangeListener { v: NestedScrollView?, scrollX: Int,
                                             scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                    val height = view!!.findViewById<FrameLayout>(R.id.ivProductMain).height

                    // Toolbar fades in while the product image scrolls out of view
                    when {
                        0 >= scrollY -> view!!.findViewById<Toolbar>(R.id.toolBar)!!
                                .setBackgroundColor(Color.argb(0, 175, 145, 97))

                        // Past the image height the toolbar is fully opaque.
                        1 > scrollY || height < scrollY -> view!!.findViewById<Toolbar>(R.id.toolBar)!!
                                .setBackgroundColor(Color.argb(1 * 255, 175, 145, 97))

                        else ->
                            view!!.findViewById<Toolbar>(R.id.toolBar)!!
                                    .setBackgroundColor(Color.argb((1 * 255 * (scrollY.toFloat()/height)).toInt(), 175, 145, 97))
                    }

                    when {
                        // The toolbar title appears only once the image has fully scrolled past
                        // and stays hidden otherwise.
                        scrollY > height -> view!!.findViewById<TextView>(R.id.appbarText)
                                .alpha = 1f
                        else -> view!!.findViewById<TextView>(R.id.appbarText)
                                .alpha = 0f

                    }
                }
        // Starts fully transparent so the first frame matches scrollY 0.
        view!!.findViewById<Toolbar>(R.id.toolBar)
                .setBackgroundColor(Color.argb(0, 175, 145, 97))
        mBannerView = view?.findViewById(R.id.mBannerView)

        // Tab position 0 is the description and position 1 the reviews, matching the branches in
        // showView.
        val mTabEntities = arrayListOf<CustomTabEntity>(
                MTabItem("商品详情"),
                MTabItem("商品评价")
        )
        view!!.findViewById<CommonTabLayout>(R.id.mTabLayout)
                .setTabData(mTabEntities)
        view!!.findViewById<CommonTabLayout>(R.id.mTabLayout)
                .setOnTabSelectListener(object : OnTabSelectListener {
                    override fun onTabReselect(position: Int) {
                    }

                    override fun onTabSelect(position: Int) {
                        showView(position)
                    }
                })
        view!!.findViewById<CommonTabLayout>(R.id.mTabLayout)
                .currentTab = 0

        // On API levels below KITKAT images are not loaded automatically.
        view!!.findViewById<WebView>(R.id.mWebView).settings
                .loadsImagesAutomatically = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        view!!.findViewById<WebView>(R.id.mWebView).clearCache(true)
        view!!.findViewById<WebView>(R.id.mWebView).clearHistory()

        view!!.findViewById<WebView>(R.id.mWebView)
                .settings.javaScriptEnabled = false// 设置浏览器js支持
        view!!.findViewById<WebView>(R.id.mWebView)
                .isSaveEnabled = true;
        view!!.findViewById<WebView>(R.id.mWebView)
                .isVerticalScrollBarEnabled = false
        view!!.findViewById<WebView>(R.id.mWebView)
                .isHorizontalScrollBarEnabled = false
        // Together with the cache and history clearing above, each load fetches fresh content
        // instead of reusing stored pages.
        view!!.findViewById<WebView>(R.id.mWebView)
                .settings.cacheMode = WebSettings.LOAD_NO_CACHE
        view!!.findViewById<WebView>(R.id.mWebView)
                .webChromeClient = ProductWebChromeClient()

        mAdapter = ProductEvaluateAdapter()
        view!!.findViewById<RecyclerView>(R.id.dataView)
                .layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.dataView)
                .adapter = mAdapter
        // Shows the description tab at first, in step with currentTab being set to 0.
        showView(0)

        view!!.findViewById<DrawableTextView>(R.id.btnCart)
                .setOnClickListener {
                    start(CartFragment())
                }

    }

    /**
     * Position 0 shows the WebView and hides the list; any other position does the reverse, so
     * only one of the two is visible.
     */
    private fun showView(position: Int) {
        when (position) {
            0 -> {
                view!!.findViewById<WebView>(R.id.mWebView).visibility = View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.dataView).visibility = View.GONE
            }
            else -> {
                view!!.findViewById<WebView>(R.id.mWebView).visibility = View.GONE
                view!!.findViewById<RecyclerView>(R.id.dataView).visibility = View.VISIBLE
            }
        }
    }

    private fun loadContent(dataResource: String) {

        // Text starting with "http" in any case is treated as a URL; anything else, including an
        // empty string, is treated as an HTML fragment.
        if (dataResource.startsWith("http", true) ||
                dataResource.startsWith("https", true))
            view!!.findViewById<WebView>(R.id.mWebView).loadUrl(dataResource)
        else {
            // Wraps the fragment in a page that fits the device width, blocks zooming and shrinks
            // images to the view width.
            val start = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>"
            val end = "</body></html>"
            val html = "$start$dataResource$end"
            view!!.findViewById<WebView>(R.id.mWebView)
                    .loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        }
        // Makes the WebView visible whichever tab is currently selected.
        view!!.findViewById<WebView>(R.id.mWebView)
                .visibility = View.VISIBLE

    }

    override fun bindEvent() {
        view!!.findViewById<TextView>(R.id.btnSpec)
                .setOnClickListener { showSpec() }

        view!!.findViewById<TextView>(R.id.btnAddCart)
                .setOnClickListener {
                    showSpec()
                }

        view!!.findViewById<TextView>(R.id.btnPay)
                .setOnClickListener {
                    showSpec()
                }

        // CollectClickListener receives this fragment and can call showCollect to update the
        // collect button.
        view!!.findViewById<LinearLayout>(R.id.btnCollect)
                .setOnClickListener(CollectClickListener(this))
    }

    /**
     * A state of 0 shows the empty icon and the uncollected label; any other value shows the
     * filled icon and the collected label.
     */
    fun showCollect(collectState: Int) {
        if (collectState == 0) {
            view!!.findViewById<ImageView>(R.id.ivCollect)
                    .setImageResource(R.drawable.shoucang)
            view!!.findViewById<TextView>(R.id.tvCollect)
                    .text = "收藏"
        } else {
            view!!.findViewById<ImageView>(R.id.ivCollect)
                    .setImageResource(R.drawable.shoucang_fill)
            view!!.findViewById<TextView>(R.id.tvCollect)
                    .text = "已收藏"
        }
    }

    /**
     * Runs both requests in parallel; reviews may arrive before or after the product.
     */
    override fun initData() {
        productId = arguments?.getString("productId") ?: ""
        val title = arguments?.getString("title") ?: ""

        view!!.findViewById<TextView>(R.id.tvName)
                .text = title
        view!!.findViewById<TextView>(R.id.appbarText)
                .text = title
        queryProductById()
        getProductComment()
    }

    /**
     * Set only by a successful queryProductById; showProduct and showSpec read it.
     */
    internal lateinit var product: Product
    private fun showProduct() {
        view!!.findViewById<TextView>(R.id.tvDiscount)
                .text = "￥" + product.price
        view!!.findViewById<TextView>(R.id.tvSaleNum)
                .text = "已售" + product.salesVolume
        view!!.findViewById<TextView>(R.id.tvFreight)
                .text = if (product.expressFee <= 0) "免费配送"
        else "配送费" + product.expressFee + "元"

        // A null introduction becomes an empty string, which loadContent renders as an empty HTML
        // page.
        loadContent(product.introduction ?: "")

        // A null banner list is swapped for an empty list, so setPages never receives null.
        var list = product.banner
        if (null == list) {
            list = ArrayList()
        }
        mBannerView?.let {
            it.setPages(list, ProductBannerHolderCreator)
            it.setDuration(4000)
            // Looping is turned on only when there are at least two pages.
            it.setCanLoop(list!!.size > 1)
            it.start()
        }
        showCollect(product.isCollect)
    }

    private fun queryProductById() {
        // Every path out of this request calls hideLoading, either in onSuccess or in onFail.
        showLoading("")
        val dataApi: API = Config.Http.dataApi
        val params = Config.Http.buildParams()
        params["id"] = productId
        dataApi.getProductById(params)
                .compose<BaseTResult<Product>>(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseTResult<Product>>() {
                    override fun onSuccess(result: BaseTResult<Product>) {
                        hideLoading()
                        // Only a successful result with non-null data reaches showProduct; the
                        // other two cases go to onFail, which closes the screen.
                        if (result.isSuccess) {
                            if (null != result.data) {
                                product = result.data!!
                                showProduct()
                                return
                            } else {
                                onFail(NetError("未获取到商品信息"))
                            }
                        } else {
                            onFail(NetError(result.msg))
                        }
                    }

                    override fun onFail(error: NetError) {
                        super.onFail(error)
                        // A failed product load shows the message and leaves, since the screen has
                        // nothing to show without a product.
                        hideLoading();
                        toast(error.message)
                        pop()
                    }
                })
    }

    private fun showSpec() {
        // Hands the dialog a callback built on this fragment together with the loaded product.
        mProductSpaceDialog.show(ProductSpecCallback(this), product, true)
    }

    private fun getProductComment() {
        val dataApi: API = Config.Http.dataApi
        val params = Config.Http.buildParams()
        params["productId"] = productId
        // Has no onFail override, so a failed review load leaves the list unchanged and does not
        // close the screen.
        dataApi.getProductCommont(params)
                .compose(RxUtils.applySchedulers())
                .compose(bindToLifecycle())
                .subscribe(object : XSubscriber<BaseListResult<ProductEvaluate>>() {
                    override fun onSuccess(result: BaseListResult<ProductEvaluate>) {
                        mAdapter.refresh(result.data)
                    }
                })
    }

    /**
     * The dialog is built once, on the first showSpec, and the same instance is reused after that;
     * it needs the fragment to be attached for context.
     */
    val mProductSpaceDialog: ProductSpaceDialog by lazy {
        ProductSpaceDialog(context!!)
    }
}
