/*
 * Shows a merchant directory: a category list on one side and a list of nearby merchants for the
 * selected category. initData loads the categories, selects the first and runs queryData. A
 * category tap or a pull-to-refresh also runs queryData, which sends the selected category and the
 * current location and replaces the merchant list with the reply. Tapping a merchant opens
 * ShopDetailFragment through the parent fragment.
 */
package com.selretro.zyc.ui.shop

import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.bean.ClassifyEmpty
import com.selretro.zyc.result.bean.Shop
import kotlinx.android.synthetic.main.shop_main_fragment.*

class ShopMainFragment : CommonFragment() {

    private lateinit var mShopClassifyAdapter: ShopClassifyAdapter
    // Currently selected category, taken from the adapter's click result; null until initData or a
    // tap sets it.
    private var classifyEmpty: ClassifyEmpty? = null
    private lateinit var mShopAdapter: ShopAdapter

    override fun initView(savedInstanceState: Bundle?) {
        btnBack.visibility = View.GONE
        tvTitle.text = "商家"
        mShopClassifyAdapter = ShopClassifyAdapter()
        classifyDataView.run {
            adapter = mShopClassifyAdapter
            layoutManager = LinearLayoutManager(this@ShopMainFragment.context)
        }
        mShopClassifyAdapter.setOnItemClickListener(object : XBaseAdapter.OnItemClickListener<ClassifyEmpty> {
            override fun onItemClick(item: ClassifyEmpty, position: Int) {
                classifyEmpty = mShopClassifyAdapter.click(position)
                queryData()
            }
        })
        refreshLayout.setOnRefreshListener {
            queryData()
        }
        refreshLayout.setColorSchemeColors(
            ContextCompat.getColor(
                context!!,
                R.color.themeColor
            )
        )
        mShopAdapter = ShopAdapter()
        shopDataView.run {
            adapter = mShopAdapter
            layoutManager = LinearLayoutManager(this@ShopMainFragment.context)
        }
        mShopAdapter.setOnItemClickListener(object : XBaseAdapter.OnItemClickListener<Shop> {
            // The cast yields null only when there is no parent, which skips the navigation; a
            // parent of another type would throw. The merchant name becomes the detail title and
            // its id the shopId.
            override fun onItemClick(item: Shop, position: Int) {
                (parentFragment as MSupportFragment?)?.start(ShopDetailFragment.newInstance(item.merchantName, item.id))
            }
        })
    }

    private fun queryData(){
        Config.Http.dataApi.getMerchantList(
            Config.Http.buildParams().apply {
                put("typeId", classifyEmpty?.id ?: "")
                // No selected id means a recommended-list request: a null selection sends typeId
                // "" and isRecommend "Y", while a category with id "3" sends typeId "3" and "N".
                put("isRecommend", if (TextUtils.isEmpty(classifyEmpty?.id)) "Y" else "N")
                put("Longitude", Config.currentPoint.longitude)
                put("Latitude", Config.currentPoint.latitude)
            }
        ).compose(bindToLifecycle()).compose(RxUtils.applySchedulers()).subscribe(object : XSubscriber<BaseListResult<Shop>>(){
            override fun onSuccess(data: BaseListResult<Shop>) {
                // Both success and failure clear the refresh indicator, so a pull never leaves it
                // spinning.
                refreshLayout.isRefreshing = false
                mShopAdapter.refresh(data.data)
            }

            override fun onFail(error: NetError) {
                super.onFail(error)
                refreshLayout.isRefreshing = false
            }
        })
    }

    override fun bindEvent() {

    }

    override fun initData() {
        val data = Config.Data.classifyData()
        mShopClassifyAdapter.refresh(data)
        classifyEmpty = mShopClassifyAdapter.click(0)
        // The first load starts with the indicator off; only a pull by the user shows it.
        refreshLayout.isRefreshing = false
        queryData()
    }

    override fun contentViewId(): Int {
        return R.layout.shop_main_fragment
    }

}
