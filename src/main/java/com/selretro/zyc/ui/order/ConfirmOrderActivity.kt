/*
 * Hosts ConfirmOrderFragment, passing it the order details from the intent's "details" extra. It
 * finishes when the fragment sends any message through IFragmentCallback.
 */
package com.selretro.zyc.ui.order

import android.majiaqi.lib.common.activity.CommonActivity
import android.majiaqi.lib.common.imp.IFragmentCallback
import android.os.Bundle
import com.selretro.zyc.R
import com.selretro.zyc.result.bean.Order

class ConfirmOrderActivity : CommonActivity(), IFragmentCallback {

    override fun contentViewId(): Int {
        return R.layout.comment_activity
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun bindEvent() {

    }

    override fun initData() {
        // The root fragment is loaded only when none is found, so a second copy is not stacked on
        // one that already exists.
        if (this.findFragment(ConfirmOrderFragment::class.java) == null) {
            // The safe cast falls back to an empty list when the extra is missing or is not an
            // ArrayList. Only the ArrayList type is checked, not its elements.
            this.loadRootFragment(
                R.id.mContainerView ,
                ConfirmOrderFragment.newInstance(
                    intent?.getSerializableExtra("details") as? ArrayList<Order.Detail> ?: arrayListOf()
                )
            )
        }
    }

    override fun onHandlerMessage(msg: Any) {
        // The message content is ignored, so any callback closes the screen.
        finish()
    }
}
