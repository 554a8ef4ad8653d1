/*
 * On click, sends the fragment's productId to changeCollect with the request bound to the
 * fragment's lifecycle, then passes the result and this listener to CollectSubscriber.
 */
package com.selretro.zyc.ui.shop.product

import android.majiaqi.lib.common.event.RxUtils
import android.view.View

import com.selretro.zyc.config.Config

internal class CollectClickListener(val fragment: ProductDetailFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        Config.Http.dataApi.changeCollect(Config.Http.buildParams().apply {
            put("productId", fragment.productId)
        }).compose(fragment.bindToLifecycle()).compose(RxUtils.applySchedulers()).subscribe(CollectSubscriber(this))
    }

}
