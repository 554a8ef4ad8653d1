/*
 * The "My" profile tab: it shows the signed-in user's name, avatar, balance and counts, and sends
 * taps on a fixed menu list and four header buttons to other pages. bindEvent fills the list
 * adapter with the menu; initData wires every click handler, fetches the user once and sets init,
 * and after that each onSupportVisible fetches again. The fetched user is kept in the user field,
 * and the wallet, profile and business-center routes need it, so those taps do nothing until a
 * fetch succeeds. Routes gated by merchant or live-room status first ask the server through
 * isMerchant or isLiveEnable, and the destination is chosen in the response callback.
 */
package com.selretro.zyc.ui.my

import android.content.Intent
import android.majiaqi.lib.common.base.MSupportFragment
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView

import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.result.bean.MenusTabItem
import com.selretro.zyc.result.bean.ZUser
import com.selretro.zyc.ui.home.demand.MyDemandFragment
import com.selretro.zyc.ui.home.supply.MySupplyFragment
import com.selretro.zyc.ui.live.CreateLiveRoomActivity
import com.selretro.zyc.ui.live.base.LiveRoom
import com.selretro.zyc.ui.login.LoginAndRegisterActivity
import com.selretro.zyc.ui.my.address.AddressFragment
import com.selretro.zyc.ui.my.business.BusinessApplyFragment
import com.selretro.zyc.ui.my.business.BusinessCenterFragment
import com.selretro.zyc.ui.my.collect.MyCollectFragment
import com.selretro.zyc.ui.my.publish.PublishDemandFragment
import com.selretro.zyc.ui.my.publish.supply.PublishSupplyFragment
import com.selretro.zyc.ui.my.share.MessageCenterFragment
import com.selretro.zyc.ui.my.share.ShareFragment
import com.selretro.zyc.ui.my.wallet.WalletFragment
import com.selretro.zyc.ui.order.OrderManagerFragment
import com.selretro.zyc.ui.pay.PayPickerPanel
import com.selretro.zyc.weiget.MessageDialog

class MyFragment : CommonFragment() {

    /**
     * Created once with the fragment and filled in bindEvent; its item click listener is attached
     * later in initData.
     */
    private val adapter = MyMenusAdapter()

    override fun bindEvent() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.dataView)
        recyclerView.adapter = adapter
        adapter.refresh(createMenus())
    }

    /**
     * The third argument is the id that the click handler's when matches, not the position, so the
     * list order is only the display order; for example 直播间管理 is shown fourth but carries 13,
     * which routes to isLiveEnable(13).
     */
    private fun createMenus() = mutableListOf(
        MenusTabItem("我的订单", R.drawable.my_dingdan, 0),
        MenusTabItem("商家中心", R.drawable.my_shangjia, 1),
        MenusTabItem("我的钱包", R.drawable.my_qianbao, 2),
        MenusTabItem("直播间管理", R.drawable.zhibojianguanli, 13),
        MenusTabItem("发布求购", R.drawable.my_qiugou, 4),
        MenusTabItem("发布供应", R.drawable.my_gongying, 5),
        MenusTabItem("邀请好友", R.drawable.my_yaoqing, 6),
        MenusTabItem("客服中心", R.drawable.my_kefu, 7),
        MenusTabItem("我的资料", R.drawable.my_ziliao, 8),
        MenusTabItem("地址管理", R.drawable.my_dizhi, 9),
        MenusTabItem("消息中心", R.drawable.my_xiaoxi, 10),
        MenusTabItem("设置", R.drawable.my_shezhi, 12),
        MenusTabItem("VIP", R.drawable.vips, 14)
    )

    override fun contentViewId() = R.layout.my_fragment

    /**
     * Stays false until initData has issued its own first fetch, so onSupportVisible only
     * refetches on later visits.
     */
    private var init = false

    override fun initView(savedInstanceState: Bundle?) {

    }

    /**
     * Pages are pushed onto the parent fragment's stack; when there is no parent fragment the safe
     * call makes this do nothing.
     */
    fun startPage(fragment: MSupportFragment) {
        (parentFragment as MSupportFragment?)?.start(fragment)
    }

    /**
     * Null until checkUser succeeds, and replaced by each later successful fetch.
     */
    var user: ZUser? = null

    override fun initData() {
        requireView().findViewById<LinearLayout>(R.id.btnCollect).setOnClickListener {
            startPage(MyCollectFragment())
        }
        requireView().findViewById<LinearLayout>(R.id.btnBalance).setOnClickListener {
            // Taps made before any user fetch has succeeded are ignored.
            user ?: return@setOnClickListener
            startPage(WalletFragment.newInstance(user!!))
        }
        requireView().findViewById<LinearLayout>(R.id.btnSupply).setOnClickListener {
            // Passes the view id instead of a menu id; isMerchant matches R.id.btnSupply and
            // R.id.btnDemand to open the user's own supply or demand lists.
            isMerchant(R.id.btnSupply)
        }
        requireView().findViewById<LinearLayout>(R.id.btnDemand).setOnClickListener {
            isMerchant(R.id.btnDemand)
        }
        adapter.setOnItemClickListener(object : XBaseAdapter.OnItemClickListener<MenusTabItem> {
            override fun onItemClick(item: MenusTabItem, position: Int) {
                when (item.id) {
                    0 -> startPage(OrderManagerFragment())
                    1 -> isMerchant(1)
                    2 -> {
                        user ?: return
                        startPage(WalletFragment.newInstance(user!!))
                    }
                    3 -> isLiveEnable(3)
                    4 -> startPage(PublishDemandFragment())
                    5 -> isMerchant(5)
                    6 -> startPage(ShareFragment())
                    7 -> toast("客服中心,施工中")
                    8 -> {
                        if (null == user)
                            return
                        // The user goes to the profile screen as a Parcelable extra under the key
                        // "user"; the cast throws if ZUser is not Parcelable.
                        startActivity(
                            Intent(context, MyInfoActivity::class.java).putExtra(
                                "user",
                                user as Parcelable
                            )
                        )
                    }
                    9 -> startPage(AddressFragment())
                    10 -> startPage(MessageCenterFragment())
                    11 -> isMerchant(11)
                    12 -> startPage(SettingFragment())
                    13 -> isLiveEnable(13)
                    14 -> startPage(PayVipFragment())
                }
            }
        })
        // The first fetch is issued before init is set, so a visibility callback that arrives
        // during setup does not start a second request.
        checkUser()
        init = true
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        if (init)
            checkUser()
    }

    private fun checkUser() {
        // The request is bound to the fragment lifecycle. A success response with data stores,
        // saves and shows the user, and any other success response opens the login screen. Network
        // failures go to XSubscriber's own onFail, which is not overridden here.
        Config.Http.dataApi.getUserInfo(Config.Http.buildParams())
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseTResult<ZUser>>() {
                override fun onSuccess(data: BaseTResult<ZUser>) {
                    if (data.isSuccess && null != data.data) {
                        user = data.data
                        Config.saveUser(data.data!!)
                        showUserInfo(data.data!!)
                    } else
                        startActivity(
                            Intent(context, LoginAndRegisterActivity::class.java),
                            true
                        )
                }
            })
    }

    private fun showUserInfo(user: ZUser) {
        requireView().findViewById<TextView>(R.id.tvName)?.run {
            // Prefers a non-blank real name, then the user name, then an empty string; for
            // example, a blank real name with the user name "li" shows "li".
            text = if (!user.userRealName.isNullOrBlank()) user.userRealName else user.userName ?: ""
        }
        // An empty string is passed when the user has no icon, so the loader always receives a
        // non-null path.
        ILFactory.getLoader().loadCircle(
            user.userIcon ?: "",
            requireView().findViewById(R.id.ivImage),
            Config.headOp
        )
        requireView().findViewById<TextView>(R.id.tvBalance)?.text =
            user.allBalance.toString()
        requireView().findViewById<TextView>(R.id.tvCollect)?.text =
            user.collectNum.toString()
        requireView().findViewById<TextView>(R.id.tvDemand)?.text =
            user.purchaseNum.toString()
        requireView().findViewById<TextView>(R.id.tvSupply)?.text =
            user.productNum.toString()
    }

    // type is either a menu item id or the id of the clicked button
    private fun isMerchant(type: Int) {
        // Response codes: 0 with hasPay "1" saves merchantId and routes by type; 0 otherwise shows
        // the payment panel; 1 shows the server message in a dialog; any other code toasts the
        // message and opens the merchant application page.
        Config.Http.dataApi.isMerchant(Config.Http.buildParams())
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseTResult<ArrayMap<String, String>>>() {
                override fun onFail(error: NetError) {
                    MessageDialog(context).showView(
                        null,
                        true,
                        error.message.toString()
                    )
                }

                override fun onSuccess(data: BaseTResult<ArrayMap<String, String>>) {
                    when (data.code) {
                        // TextUtils.equals treats null as unequal to "1", so null data or a
                        // missing hasPay key goes to the payment branch.
                        0 -> if (TextUtils.equals(data.data?.get("hasPay"), "1")) {
                            // merchantId is saved as an empty string when absent, and it is saved
                            // before any page opens.
                            val merchantId = data.data?.get("merchantId") ?: ""
                            Config.SP.put("merchantId", merchantId)
                            when (type) {
                                5 -> startPage(PublishSupplyFragment())
                                // Menu ids 1 and 11 open the business center only when a user has
                                // been loaded; otherwise nothing happens.
                                1, 11 -> user?.let {
                                    startPage(
                                        BusinessCenterFragment.newInstance(
                                            it
                                        )
                                    )
                                }
                                R.id.btnDemand -> startPage(MyDemandFragment())
                                R.id.btnSupply -> startPage(MySupplyFragment())
                            }
                        } else {
                            // A missing money value leaves the amount empty in the prompt text.
                            val money = data.data?.get("money") ?: ""
                            PayPickerPanel(
                                context,
                                object : ISimpleCallback<String> {
                                    // The picker reports "1" or "2"; each only shows a toast, and
                                    // any other value is ignored.
                                    override fun result(data: String) {
                                        when (data) {
                                            "1" -> toast("支付宝支付暂未开放")
                                            "2" -> toast("微信支付暂未开放")
                                        }
                                    }
                                }
                            ).show(
                                "已申请商家入驻,需支付入驻费￥" + money + "元",
                                "2"
                            )
                        }
                        1 -> MessageDialog(context).showView(
                            null,
                            true,
                            data.msg.toString()
                        )
                        else -> {
                            toast(data.msg)
                            // Unlike the payment branch, a missing fee defaults to "0" for the
                            // application page.
                            val money = data.data?.get("money") ?: "0"
                            startPage(BusinessApplyFragment.newInstance(money))
                        }
                    }
                }
            })
    }

    private fun isLiveEnable(type: Int) {
        Config.Http.dataApi.getLivePush(Config.Http.buildParams())
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseTResult<LiveRoom>>() {
                // Code 0 with a room opens room management; code 1 shows the server message; any
                // other code toasts the message and opens room creation.
                override fun onSuccess(data: BaseTResult<LiveRoom>) {
                    when (data.code) {
                        0 -> {
                            if (null == data.data)
                                // The handler's own onFail is called directly, so a success
                                // response without a room shows the same dialog as a failed
                                // request.
                                onFail(NetError("未获取到房间信息"))
                            else
                                startPage(LiveRoomManagerFragment())
                        }
                        1 -> MessageDialog(context).showView(
                            null,
                            true,
                            data.msg.toString()
                        )
                        else -> {
                            toast(data.msg)
                            startActivity(
                                Intent(
                                    context,
                                    CreateLiveRoomActivity::class.java
                                )
                            )
                        }
                    }
                }

                override fun onFail(error: NetError) {
                    // No dialog is shown when the error message is null or empty.
                    error.message?.run { if (isNotEmpty()) MessageDialog(context).showView(null, true, this) }
                }
            })
    }
}
