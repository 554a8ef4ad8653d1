/*
 * Shows a product description in a WebView, from either a URL or an HTML fragment passed under the
 * "data" argument. newInstance stores that text and keeps the view pager and position, and the
 * root view is registered with that pager once it exists. initView configures the WebView with no
 * caching and JavaScript disabled. initData reads the argument and loads it.
 */
package com.selretro.zyc.ui.shop.product

import android.majiaqi.lib.common.fragment.CommonFragment
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.selretro.zyc.R
import com.selretro.zyc.weiget.CustomViewPager
import kotlinx.android.synthetic.main.product_describe_fragment.*

class ProductDescribeFragment(var viewPager: CustomViewPager? = null, var position: Int = 0) : CommonFragment() {
    companion object {
        fun newInstance(data: String, viewPager: CustomViewPager, position: Int): ProductDescribeFragment {
            val fragment = ProductDescribeFragment(viewPager, position)
            val bundle = Bundle()
            bundle.putString("data", data)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getRootView(rootView: View) {
        super.getRootView(rootView)
        // The base setup runs first, and then the view pager receives this fragment's root view
        // for its page position.
        viewPager?.setObjectForPosition(rootView, position)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val webSettings = mWebView.settings
        // Images load automatically only on KitKat or later.
        webSettings.loadsImagesAutomatically = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        // Together with LOAD_NO_CACHE below, this makes each load fetch the content again instead
        // of reusing earlier pages.
        mWebView.clearCache(true)

        mWebView.clearHistory()
        mWebView.settings.javaScriptEnabled = false
        mWebView.isSaveEnabled = true
        mWebView.isVerticalScrollBarEnabled = false//垂直不显示
        mWebView.isHorizontalScrollBarEnabled = false //水平不显示
        mWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        mWebView.webChromeClient = object : WebChromeClient() {

        }
    }


    override fun initData() {
        // A missing argument becomes an empty string, which is loaded as an empty HTML body.
        val data = arguments?.getString("data") ?: ""
        loadContent(data)
    }

    override fun bindEvent() {
    }


    private fun loadContent(dataResource: String) {
        if (dataResource.startsWith("http", true) || dataResource.startsWith("https", true)) {
            mWebView.loadUrl(dataResource)
        } else
            mWebView.loadDataWithBaseURL(null, getHtmlData(dataResource), "text/html", "utf-8", null)
        mWebView.visibility = View.VISIBLE
    }

    private fun getHtmlData(bodyHTML: String): String {
        // The viewport is set to the device width with zoom off, and images are capped at 100%
        // width so wide pictures do not overflow the screen.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>" + bodyHTML + "</body></html>"
    }


    override fun contentViewId(): Int {
        return R.layout.product_describe_fragment
    }

}
