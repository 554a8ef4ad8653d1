/*
 * Shows product evaluations in a vertical list inside a CustomViewPager page. The pager and the
 * page index come through the constructor, and newInstance also stores the product id in the
 * fragment arguments. Nothing in this fragment loads data yet, so the adapter starts empty.
 */
package com.selretro.zyc.ui.shop.product

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.selretro.zyc.R
import com.selretro.zyc.weiget.CustomViewPager

import android.majiaqi.lib.common.fragment.CommonFragment

import kotlinx.android.synthetic.main.common_list_view.*

class ProductEvaluateFragment(var viewPager: CustomViewPager? = null, var position: Int = 0) : CommonFragment() {

    private lateinit var mAdapter: ProductEvaluateAdapter

    override fun initView(savedInstanceState: Bundle?) {
        mAdapter = ProductEvaluateAdapter()
        dataView.layoutManager = LinearLayoutManager(context)
        dataView.adapter = mAdapter
    }

    override fun initData() {

    }

    override fun bindEvent() {

    }

    override fun getRootView(rootView: View) {
        super.getRootView(rootView)
        // Hands the root view and the page position to the pager, and the safe call skips this
        // when no pager was given.
        viewPager?.setObjectForPosition(rootView, position)
    }

    override fun contentViewId(): Int = R.layout.common_list_view

    companion object {
        fun newInstance(productId: String, viewPager: CustomViewPager, position: Int): ProductEvaluateFragment {
            return ProductEvaluateFragment(
                    viewPager, position).also {
                it.arguments = Bundle().apply {
                    putString("productId", productId)
                }
            }
        }
    }
}
