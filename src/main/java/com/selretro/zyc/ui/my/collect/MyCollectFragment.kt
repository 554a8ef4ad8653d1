/*
 * Shows the user's collections in one shared RecyclerView across three tabs: collected products on
 * tab 0, followed live rooms on tab 1 and collected videos on tab 2. Each tab has its own query.
 * When a reply arrives and its tab is still selected, the query installs that tab's adapter and
 * layout manager on dataView and fills it. Every reply, success or failure, clears the shared
 * refreshLayout spinner. initData loads tab 0 and then sets init, and from then on
 * onSupportVisible reloads whichever tab is selected. The title's right button deletes the checked
 * products, and enterRoom joins a live room's chat before opening it.
 */
package com.selretro.zyc.ui.my.collect

import android.content.Intent
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.jpush.im.android.api.ChatRoomManager
import cn.jpush.im.android.api.callback.RequestCallback
import cn.jpush.im.android.api.model.Conversation
import com.google.android.material.tabs.TabLayout
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.bean.Product
import com.selretro.zyc.result.bean.Video
import com.selretro.zyc.ui.live.PullLiveChatActivity
import com.selretro.zyc.ui.live.base.LiveRoom
import com.selretro.zyc.ui.shop.product.ProductDetailFragment
import com.selretro.zyc.ui.video.CirclePlayerActivity
import com.selretro.zyc.ui.video.LiveVideoAdapter
import com.selretro.zyc.ui.video.VideoAdapter
import kotlinx.android.synthetic.main.my_collect_fragment.*

class MyCollectFragment: CommonFragment() {
    // Set only at the end of initData. Until then onSupportVisible skips its reload.
    private var init = false //是否初始化完成
    // Each adapter is created once in initView and kept. dataView is switched between them, so a
    // tab's data stays in its adapter while another tab is showing.
    private var collectSupplyAdapter: CollectSupplyAdapter? = null
    private var liveRoomAdapter: LiveVideoAdapter? = null
    private var videoAdapter: VideoAdapter? = null

    // Each time the fragment becomes visible after init, it reloads only the selected tab's list.
    override fun onSupportVisible() {
        super.onSupportVisible()

        if (init) {
            when (mTabLayout.selectedTabPosition) {
                0 -> {
                    querySupplyData()
                }
                1 -> {
                    queryLiveData()
                }
                2 -> {
                    queryVideoData()
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener { pop() }

        tvTitle.text = "我的收藏"
        tvRight.text = "删除"
        tvRight.visibility = View.VISIBLE
        refreshLayout!!.setColorSchemeColors(ContextCompat.getColor(context!!, R.color.themeColor))
        // Pull-to-refresh reloads only the selected tab. The spinner is cleared in that query's
        // success or failure callback.
        refreshLayout!!.setOnRefreshListener {
            when (mTabLayout.selectedTabPosition) {
                0 -> {
                    querySupplyData()
                }
                1 -> {
                    queryLiveData()
                }
                2 -> {
                    queryVideoData()
                }
            }
        }

        collectSupplyAdapter = CollectSupplyAdapter()
        // This is only the starting setup. Every successful query sets the adapter and layout
        // manager again for its own tab.
        dataView!!.adapter = collectSupplyAdapter
        dataView!!.layoutManager = LinearLayoutManager(context)
        collectSupplyAdapter?.setOnItemClickListener(object :
            XBaseAdapter.OnItemClickListener<Product> {
            override fun onItemClick(item: Product, position: Int) {
                // A null product title is passed on as an empty string.
                start(ProductDetailFragment.newInstance(item.title ?: "", item.id))
            }
        })

        liveRoomAdapter =
            LiveVideoAdapter()
        liveRoomAdapter?.setOnItemClickListener(CollectedRoomClickListener(this))

        videoAdapter = VideoAdapter()
        // The whole current video list is copied into an ArrayList, so the player gets every video
        // plus the tapped index. For example, tapping the third of five videos sends all five with
        // position 2.
        videoAdapter?.setOnItemClickListener(com.chad.library.adapter.base.listener.OnItemClickListener { adapter, view, position ->
            val videos = ArrayList<Video>()
            videos.addAll(videoAdapter?.data ?: ArrayList())
            startActivity(
                Intent(context, CirclePlayerActivity::class.java)
                    .putParcelableArrayListExtra("videos", videos)
                    .putExtra("position", position)
            )
        })

        // Selecting a tab shows the spinner and starts that tab's query. The delete button is
        // shown only on tab 0, the one tab bindEvent handles. Reselecting the current tab does
        // nothing, because onTabReselected is empty.
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> {
                        refreshLayout!!.isRefreshing = true
                        querySupplyData()
                        tvRight.visibility = View.VISIBLE
                    }
                    1 -> {
                        refreshLayout!!.isRefreshing = true
                        queryLiveData()
                        tvRight.visibility = View.GONE
                    }
                    2 -> {
                        refreshLayout!!.isRefreshing = true
                        queryVideoData()
                        tvRight.visibility = View.GONE
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
    }

    private fun querySupplyData() {
        Config.Http.dataApi.getUserCollectList(Config.Http.buildParams())
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseListResult<Product>>() {
                override fun onSuccess(data: BaseListResult<Product>) {
                    // A reply for a tab that is no longer selected is dropped without touching
                    // dataView or the spinner. The newer tab's own query clears the spinner.
                    if (mTabLayout.selectedTabPosition != 0) return // another tab was chosen meanwhile
                    dataView!!.adapter = collectSupplyAdapter
                    // A new LinearLayoutManager is created every time, because another tab may
                    // have left a grid on dataView.
                    dataView!!.layoutManager = LinearLayoutManager(context)
                    collectSupplyAdapter?.refresh(data.data)

                    refreshLayout!!.isRefreshing = false
                }

                override fun onFail(error: NetError) {
                    super.onFail(error)

                    refreshLayout!!.isRefreshing = false
                }
            })
    }

    private fun queryLiveData() {
        Config.Http.dataApi.getConcernList(Config.Http.buildParams())
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseListResult<LiveRoom>>() {
                override fun onSuccess(data: BaseListResult<LiveRoom>) {
                    if (mTabLayout.selectedTabPosition != 1) return // another tab was chosen meanwhile
                    dataView!!.adapter = liveRoomAdapter
                    // Live rooms are shown in a two-column grid.
                    dataView!!.layoutManager = GridLayoutManager(context, 2)
                    liveRoomAdapter?.refresh(data.data)

                    refreshLayout!!.isRefreshing = false
                }

                override fun onFail(error: NetError) {
                    super.onFail(error)

                    refreshLayout!!.isRefreshing = false
                }
            })
    }

    private fun queryVideoData() {
        Config.Http.dataApi.getCollectVideoList(Config.Http.buildParams())
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseListResult<Video>>() {
                override fun onSuccess(data: BaseListResult<Video>) {
                    // This uses the same stale-reply check as the other tabs, keyed to tab 2.
                    if (mTabLayout.selectedTabPosition != 2) return // another tab was chosen meanwhile
                    dataView!!.adapter = videoAdapter
                    // Videos also use a two-column grid, replacing whatever layout the previous
                    // tab left.
                    dataView!!.layoutManager = GridLayoutManager(context, 2)
                    videoAdapter?.refresh(data.data)

                    refreshLayout!!.isRefreshing = false
                }

                override fun onFail(error: NetError) {
                    super.onFail(error)

                    refreshLayout!!.isRefreshing = false
                }
            })
    }

    override fun bindEvent() {
        // The click has an effect only on tab 0. On tabs 1 and 2 the button is hidden and the when
        // has no branch for them.
        tvRight.setOnClickListener {
            when (mTabLayout.selectedTabPosition) {
                0 -> {
                    removeSupply()
                }
            }
        }
    }

    private fun removeSupply() {
        // Collects the products whose checked flag is set. A null adapter or null data gives an
        // empty list, which leads to the prompt toast below.
        val products = collectSupplyAdapter?.data?.filter { it.checked }?.toMutableList() ?: ArrayList()
        if (products.isNotEmpty()) {
            // Joins the ids with commas and trims the trailing comma. For example, ids 3 and 8
            // build "3,8," and send "3,8".
            val ids = StringBuilder()
            products.forEach {
                ids.append(it.id).append(",")
            }
            val strIds = if (ids.endsWith(",")) {
                ids.substring(0, ids.length - 1)
            } else {
                ids.toString()
            }
            Config.Http.dataApi.removeCollect(Config.Http.buildParams().apply { put("ids", strIds) })
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(result: BaseResult) {
                        if (result.isSuccess) {
                            // On success, the same product objects are removed from the adapter's
                            // list and it is redrawn, with no reload from the server. If the
                            // result is not a success, its message is shown as a toast instead.
                            collectSupplyAdapter?.data?.removeAll(products)
                            collectSupplyAdapter?.notifyDataSetChanged()
                        } else {
                            toast(result.msg)
                        }
                    }
                })
        } else {
            toast("请选择删除的商品")
        }
    }

    override fun contentViewId(): Int {
        return R.layout.my_collect_fragment
    }

    override fun initData() {
        // Shows the spinner first. querySupplyData's callback clears it only while tab 0 is
        // selected.
        refreshLayout!!.isRefreshing = true
        querySupplyData()

        init = true
    }

    // Shows a loading state, joins the chat room for data.roomId and hides the loading state when
    // the callback returns. Response 0 or 851003 opens PullLiveChatActivity with the room as the
    // "room" extra. 847003, 852002 and 851004 all show the same lost-room toast. Any other code
    // shows a failure toast with responseMessage appended.
    internal fun enterRoom(data: LiveRoom) {
        showLoading("")
        ChatRoomManager.enterChatRoom(data.roomId, object :
            RequestCallback<Conversation>() {
            override fun gotResult(
                responseCode: Int,
                responseMessage: String,
                conversation: Conversation?
            ) {
                hideLoading()
                // 851003 still lets the user into the room
                if (responseCode == 0 || responseCode == 851003) {
                    startActivity(Intent(context, PullLiveChatActivity::class.java).putExtra("room", data), false)
                } else {
                    if (responseCode == 847003 || responseCode == 852002) {
                        toast("房间聊天室丢失")
                    } else if (responseCode == 851004) {
                        toast("房间聊天室丢失")
                    } else {
                        toast("房间聊天室进入失败：" + responseMessage)
                    }
                }
            }
        })
    }
}
