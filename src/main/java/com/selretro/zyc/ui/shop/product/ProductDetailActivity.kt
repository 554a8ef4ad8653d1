/*
 * Hosts a ProductDetailFragment built from the "title" and "id" intent extras, adding it only when
 * none is found in the activity already. Any message handed to onHandlerMessage closes the
 * activity.
 */
package com.selretro.zyc.ui.shop.product

import android.majiaqi.lib.common.activity.CommonActivity
import android.majiaqi.lib.common.imp.IFragmentCallback
import android.os.Bundle
import com.selretro.zyc.R

class ProductDetailActivity : CommonActivity(), IFragmentCallback {
    override fun onHandlerMessage(msg: Any) {
        finish()
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {
        // A missing extra becomes an empty string.
        val title = intent.getStringExtra("title") ?: ""
        val id = intent.getStringExtra("id") ?: ""
        if (findFragment(ProductDetailFragment::class.java) == null) {
            loadRootFragment(R.id.mContainerView, ProductDetailFragment.newInstance(title, id))
        }
    }

    override fun bindEvent() {

    }

    override fun contentViewId(): Int {
        return R.layout.comment_activity
    }
}
