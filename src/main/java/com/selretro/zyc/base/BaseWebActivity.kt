/*
 * Shows either a web page or a bare HTML fragment in one WebView, under a title bar with a back
 * button. start passes the title and url as intent extras; initView reads them and configures the
 * WebView and its clients, and initData then loads the content. Back navigation from the on-screen
 * button, the back key or onBackPressed walks the WebView history first and finishes only when
 * none is left. A load error swaps the WebView for an error text view, and loadContent swaps them
 * back.
 */
package com.selretro.zyc.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.majiaqi.lib.XConf
import android.majiaqi.lib.common.activity.CommonActivity
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.selretro.zyc.R

/**
 * 显示网页或HTML内容的页面
 */
class BaseWebActivity : CommonActivity() {


    override fun contentViewId(): Int {
        return R.layout.base_web_activity
    }


    /**
     * Pausing the WebView with the activity stops its processing while in the background; onResume
     * restarts it.
     */
    override fun onPause() {
        findViewById<WebView>(R.id.mWebView).onPause()
        super.onPause()
    }

    override fun onResume() {
        findViewById<WebView>(R.id.mWebView).onResume()
        super.onResume()
    }

    override fun onDestroy() {

        // Releases the WebView before the activity goes away; the check skips a layout without
        // that view.
        if (findViewById<WebView>(R.id.mWebView) != null) {
            findViewById<WebView>(R.id.mWebView).destroy()
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.mWebView) == null){
            finish()
        }else if (findViewById<WebView>(R.id.mWebView).canGoBack()) {
            findViewById<WebView>(R.id.mWebView).goBack()
        } else {
            finish()
        }
    }

    /**
     * Every back key press is consumed by returning true, whether it steps back in history or
     * finishes.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event)
        } else if (findViewById<WebView>(R.id.mWebView) == null){
            finish()
        }else if (findViewById<WebView>(R.id.mWebView).canGoBack()) {
            findViewById<WebView>(R.id.mWebView).goBack()
        } else {
            finish()
        }
        return true
    }

    companion object {
        fun start(title: String, url: String) {
            val context: Context = XConf.context
            val intent = Intent(XConf.context, BaseWebActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            // The flag lets startActivity succeed from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            if (findViewById<WebView>(R.id.mWebView) == null){
                finish()
            }else if (findViewById<WebView>(R.id.mWebView).canGoBack()) {
                findViewById<WebView>(R.id.mWebView).goBack()
            } else {
                finish()
            }
        }
        // loadContent reads mUrl later, so it must be set here before initData runs.
        mUrl = intent.getStringExtra("url") ?: ""
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title") ?: ""

        // Cache and history start empty, and LOAD_NO_CACHE below makes each load come from the
        // network rather than the cache.
        findViewById<WebView>(R.id.mWebView).clearCache(true)
        findViewById<WebView>(R.id.mWebView).clearHistory()
        val webSettings = findViewById<WebView>(R.id.mWebView).settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.setAppCacheEnabled(true)
        // mixedContentMode exists from Lollipop on; NEVER_ALLOW blocks http resources inside https
        // pages.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webSettings.domStorageEnabled = true
        webSettings.setSupportZoom(false)  //不支持缩放
        webSettings.loadWithOverviewMode = true  //调整图片至适合webview的大小
        webSettings.useWideViewPort = true  //缩放至屏幕的大小
        // A fixed textZoom of 100 keeps page text from scaling with the system font size.
        webSettings.textZoom = 100
        webSettings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.mWebView).webViewClient = object : WebViewClient() {

            // Link navigations are loaded in this same WebView and reported as handled, so they
            // stay inside this screen.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                Log.e("=view.getTitle()=", "view.getTitle()" + view?.title)
                super.onPageFinished(view, url)
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                Log.e("SslError", "${error?.primaryError}")
                // Cancelling stops the load on a certificate error, and only the primary error
                // code is logged.
                handler?.cancel()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // The error text replaces the WebView and stays until loadContent runs again.
                findViewById<TextView>(R.id.errorPage).visibility = View.VISIBLE
                view?.visibility = View.GONE
                super.onReceivedError(view, request, error)
            }
        }

        findViewById<WebView>(R.id.mWebView).webChromeClient = object : WebChromeClient() {
        }

    }

    private var mUrl = ""

    private fun loadContent() {
        // Any value not starting with http, ignoring case, is treated as an HTML body: for example
        // "<p>Hi</p>" is wrapped by getHtmlData and loaded as UTF-8 text/html with no base URL.
        if (!mUrl.startsWith("http", ignoreCase = true) && !mUrl.startsWith("https", ignoreCase = true)
        ) {
            findViewById<WebView>(R.id.mWebView).loadDataWithBaseURL(
                null,
                getHtmlData(mUrl),
                "text/html",
                "utf-8",
                null
            )
        } else {
            findViewById<WebView>(R.id.mWebView).loadUrl(mUrl)
        }
        // Undoes the swap an earlier onReceivedError may have made.
        findViewById<TextView>(R.id.errorPage).visibility = View.GONE
        findViewById<WebView>(R.id.mWebView).visibility = View.VISIBLE
    }

    /**
     * The viewport meta fits the page to the device width without user scaling, and the style caps
     * images at the screen width while keeping their aspect ratio.
     */
    private fun getHtmlData(bodyHTML: String): String {
        val head =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>"
        val end = "</body></html>"
        return head + bodyHTML + end
    }

    override fun initData() {
        loadContent()
    }

    override fun bindEvent() {
    }
}
