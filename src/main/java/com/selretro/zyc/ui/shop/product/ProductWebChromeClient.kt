/*
 * Keeps WebView's default Chrome client behaviour and adds nothing to it.
 */
package com.selretro.zyc.ui.shop.product

import android.webkit.WebChromeClient

class ProductWebChromeClient : WebChromeClient()
