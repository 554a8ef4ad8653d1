/*
 * Shows a merchant summary screen and routes its buttons to other merchant and wallet fragments.
 * initView sets the title and back button, and bindEvent attaches navigation listeners. initData
 * fires one network request whose string map fills the counters. A failed or unsuccessful response
 * pops the fragment, so the screen never stays up with empty data. The two cash buttons work only
 * when the fragment was built through newInstance, which stores a ZUser under "user" in its
 * arguments.
 */
package com.selretro.zyc.ui.my.business

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.collection.ArrayMap

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.result.bean.ZUser
import com.selretro.zyc.ui.my.wallet.CashOutFragment
import com.selretro.zyc.ui.my.wallet.ShopCashLogFragment

class BusinessCenterFragment : CommonFragment() {

    /**
     * requireView throws if the layout from contentViewId has not been inflated yet, so this and
     * the other binders need the view to exist.
     */
    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvTitle).text = "商家中心"
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }
    }

    override fun bindEvent() {
        requireView().findViewById<TextView>(R.id.btnOrderManager).setOnClickListener {
            start(BusinessOrderManagerFragment())
        }
        requireView().findViewById<TextView>(R.id.btnStatistics).setOnClickListener {
            start(StatisticsFragment())
        }
        requireView().findViewById<TextView>(R.id.btnBusinessInfo).setOnClickListener {
            start(BusinessApplyDetailFragment())
        }
        // Without a ZUser under "user", for example after plain construction, both cash buttons
        // are left with no click listener at all. The other buttons still work.
        arguments?.getParcelable<ZUser>("user")?.let { user ->
            requireView().findViewById<TextView>(R.id.btnCashMoney).setOnClickListener {
                // shopBalance is read at click time from the ZUser unparcelled when bindEvent ran,
                // so the response from queryInfo does not update it.
                start(CashOutFragment.newInstance(user.shopBalance, CashOutFragment.typeShop))
            }
            requireView().findViewById<TextView>(R.id.btnCashLog).setOnClickListener {
                start(ShopCashLogFragment())
            }
        }
    }

    override fun initData() {
        queryInfo()
    }

    private fun queryInfo() {
        // The request carries the value stored under "merchantId", with an empty-string default
        // when none is stored.
        Config.Http.dataApi.getMerchantInfo(Config.Http.buildParams().apply {
            put("merchantId", Config.SP.get("merchantId", ""))
        }).compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseTResult<ArrayMap<String, String>>>() {
                override fun onSuccess(data: BaseTResult<ArrayMap<String, String>>) {
                    // The avatar and name come from stored values, not from the response. Only the
                    // shop name and counters use the returned map.
                    if (data.isSuccess) {
                        ILFactory.getLoader().loadCircle(
                            Config.SP.get("headUrl", "") as String,
                            requireView().findViewById(R.id.ivImage),
                            Config.headOp
                        )
                        requireView().findViewById<TextView>(R.id.tvName).text =
                            Config.SP.get("userName", "") as String
                        // A null map or a missing key gives a fallback: an empty shop name, "0"
                        // for the counts or "0.0" for the income. For example, a map holding only
                        // todaySum "3" shows 3, 0, 0 and 0.0.
                        requireView().findViewById<TextView>(R.id.tvShopName).text = "商家名称：${data.data?.get("merchantName") ?: ""}"
                        requireView().findViewById<TextView>(R.id.tvCount1).text = data.data?.get("todaySum") ?: "0"
                        requireView().findViewById<TextView>(R.id.tvCount2).text = data.data?.get("orderSum") ?: "0"
                        requireView().findViewById<TextView>(R.id.tvCount3).text = data.data?.get("paySum") ?: "0"
                        requireView().findViewById<TextView>(R.id.balance).text = data.data?.get("generalIncome") ?: "0.0"
                    } else {
                        // An unsuccessful result shows the server message and then closes the
                        // screen.
                        toast(data.msg)
                        pop()
                    }
                }

                // The base handling runs first, and then the screen closes just as it does on an
                // unsuccessful result.
                override fun onFail(error: NetError) {
                    super.onFail(error)
                    pop()
                }
            })
    }

    override fun contentViewId(): Int {
        return R.layout.business_center_fragment
    }

    companion object {
        /**
         * The argument key must match the "user" key that bindEvent reads, or the cash buttons
         * stay inert.
         */
        fun newInstance(user: ZUser) :BusinessCenterFragment {
            val fragment = BusinessCenterFragment()
            val bundle = Bundle()
            bundle.putParcelable("user", user)
            fragment.arguments = bundle
            return fragment
        }
    }

}
