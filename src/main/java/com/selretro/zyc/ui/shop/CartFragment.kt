/*
 * Shows the user's cart grouped by shop in a CartShopAdapter and keeps the select-all buttons and
 * total price in step with the checked items. It also lets the user delete checked items or go on
 * to order confirmation. initData runs the first load and sets the init flag, and after that each
 * return to visibility reloads. A finished load and every adapter change both end in refreshView.
 * New pages are started from the parent fragment when one exists, so the screen works both
 * embedded and on its own.
 */
package com.selretro.zyc.ui.shop

import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.bean.CartShop
import com.selretro.zyc.ui.order.ConfirmOrderFragment

import kotlinx.android.synthetic.main.cart_fragment.*

class CartFragment : CommonFragment() {

    companion object {
        /**
         * The origin tag is stored under "from". The submit handler routes through the parent only
         * when it equals "home".
         */
        fun newInstance(from: String): CartFragment {
            val cartFragment = CartFragment()
            val bundle = Bundle()
            bundle.putString("from", from)
            cartFragment.arguments = bundle
            return cartFragment
        }
    }

    //回调
    private val callback = object : CartShopAdapter.ContentChanger {
        override fun onChange() {
            refreshView()
        }

        override fun onOpenShop(shopId: String, shopName: String) {
            // The safe cast gives null when this fragment has no parent, so the shop page is
            // started from this fragment instead.
            val pFrag = parentFragment as MSupportFragment?
            if (pFrag != null) {
                pFrag.start(ShopDetailFragment.newInstance(shopName, shopId))
            } else {
                start(ShopDetailFragment.newInstance(shopName, shopId))
            }
        }
    }
    //适配器
    private lateinit var mCartShopAdapter: CartShopAdapter
    // Stays false until initData has done the first load, so the first onSupportVisible does not
    // send a duplicate query.
    private var init = false

    override fun onSupportVisible() {
        super.onSupportVisible()
        if (init) queryData()
    }

    override fun initView(savedInstanceState: Bundle?) {
        mCartShopAdapter = CartShopAdapter(callback)
        dataView.layoutManager = LinearLayoutManager(requireContext())
        dataView.adapter = mCartShopAdapter
        // A zero change duration makes updated rows, such as check toggles, redraw without the
        // default change animation.
        dataView.itemAnimator?.changeDuration = 0
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.themeColor))
        refreshLayout.setOnRefreshListener {
            queryData()
        }
    }

    override fun swipeBackEnable(): Boolean {
        // Swipe-back is allowed only when the screen stands alone.
        return parentFragment == null
    }

    private fun refreshView() {
        val carts = mCartShopAdapter.queryCartByChecked()
        // sum counts every cart item across all shops. Select-all counts as on only when every
        // item is checked: 3 of 3 checked shows btnSelect, while 2 of 3 or an empty cart shows
        // btnNormal.
        var sum = 0
        for (cartShop in mCartShopAdapter.data) {
            for (c in cartShop.carts) {
                sum++
            }
        }
        if (carts.isNotEmpty() && carts.size == sum) {
            btnNormal.visibility = View.GONE
            btnSelect.visibility = View.VISIBLE
        } else {
            btnNormal.visibility = View.VISIBLE
            btnSelect.visibility = View.GONE
        }
        // The total starts at 0.0 and adds each checked item's totalPrice through Kits.XArith.add.
        // With nothing checked, the label reads ￥0.0.
        var totalPrice = 0.00
        if (carts.isNotEmpty()) {
            for (cart in carts) {
                totalPrice = Kits.XArith.add(totalPrice, cart.totalPrice)
            }
        }
        orderPrice.text = "￥$totalPrice"
    }

    //事件
    override fun bindEvent() {
        btnBack.setOnClickListener {
            pop()
        }
        // The back button is hidden when the screen is embedded, which matches swipeBackEnable.
        btnBack.visibility = if (parentFragment == null) {
            View.VISIBLE
        } else {
            View.GONE
        }
        btnSubmit.setOnClickListener {
            val data = mCartShopAdapter.getOrderData()
            if (data.isNullOrEmpty()) {
                toast("请选择需要结账的商品")
            } else {
                // Missing arguments count as an empty origin, which takes the standalone start
                // path below.
                val from = if (arguments == null) "" else {
                    requireArguments().getString("from", "")
                }
                if (TextUtils.equals(from, "home")) {
                    val pFrag = parentFragment
                    if (pFrag is MSupportFragment) {
                        pFrag.start(ConfirmOrderFragment.newInstance(data))
                    }
                } else {
                    start(ConfirmOrderFragment.newInstance(data))
                }
            }
        }
        // btnSelect is the shown state when everything is checked, so tapping it unchecks all.
        // btnNormal checks all.
        btnSelect.setOnClickListener {
            mCartShopAdapter.checkAll(false)
        }
        btnNormal.setOnClickListener {
            mCartShopAdapter.checkAll(true)
        }
        // The toggle switches edit mode, which swaps the submit button for the delete button.
        toggleBtn.setOnCheckedChangeListener { _, b ->
            if (b) {
                btnSubmit.visibility = View.GONE
                btnDelete.visibility = View.VISIBLE
            } else {
                btnSubmit.visibility = View.VISIBLE
                btnDelete.visibility = View.GONE
            }
        }
        btnDelete.setOnClickListener {
            val listData = mCartShopAdapter.queryCartByChecked()
            if (listData.isEmpty()) {
                toast("请先勾选购物商品")
                return@setOnClickListener
            }
            // Joins the checked ids with commas and trims the trailing one. For example, ids 5 and
            // 9 give "5,9".
            val ids = StringBuilder()
            for (item in listData) {
                ids.append(item.id).append(",")
            }
            var id = ids.toString()
            if (id.endsWith(",")) {
                id = id.substring(0, id.length - 1)
            }
            showLoading("")
            val params = Config.Http.buildParams()
            params["ids"] = id
            Config.Http.dataApi.deleteCartsByIds(params)
                    .compose(RxUtils.applySchedulers())
                    .compose(bindToLifecycle())
                    .subscribe(object : XSubscriber<BaseResult>() {
                        override fun onSuccess(data: BaseResult) {
                            hideLoading()
                            if (data.isSuccess) {
                                // After a successful delete the spinner is shown, the list reloads
                                // and edit mode is switched off. If the result is not a success,
                                // only the loading view is hidden.
                                refreshLayout.isRefreshing = true
                                queryData()
                                toggleBtn.isChecked = false
                            }
                        }

                        override fun onFail(error: NetError) {
                            super.onFail(error)
                            hideLoading()
                        }
                    })
        }
    }

    override fun initData() {
        // The spinner is shown before the first query, and init is set after it, so later
        // visibility changes reload the cart.
        refreshLayout.isRefreshing = true
        queryData()
        init = true
    }

    //数据
    fun queryData() {
        Config.Http.dataApi.getUserCartList(Config.Http.buildParams())
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseListResult<CartShop>>() {
                    override fun onSuccess(data: BaseListResult<CartShop>) {
                        // The adapter gets the new list before refreshView recomputes the buttons
                        // and total from it.
                        mCartShopAdapter.refresh(data.data)
                        refreshLayout.isRefreshing = false
                        refreshView()
                    }

                    override fun onFail(error: NetError) {
                        super.onFail(error)
                        refreshLayout.isRefreshing = false
                        // The spinner is stopped on failure too, so it does not keep spinning.
                        toast(error.message)
                    }
                })
    }

    override fun contentViewId(): Int {
        return R.layout.cart_fragment
    }
}
