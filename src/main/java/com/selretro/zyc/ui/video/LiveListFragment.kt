/*
 * Shows a two-column, paged grid of live rooms for one category id, which is passed in through the
 * fragment arguments. Pull-to-refresh resets the shared page counter to 1. Pull-to-refresh and
 * auto load-more both call queryData, which sends that counter to the server. Tapping a room first
 * calls checkIsPlay, then enterRoom joins the room's chat room and opens PullLiveChatActivity.
 * initView must run before initData, because it creates the lateinit adapter that refresh uses.
 */
package com.selretro.zyc.ui.video

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.text.TextUtils
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import cn.jpush.im.android.api.ChatRoomManager
import cn.jpush.im.android.api.callback.RequestCallback
import cn.jpush.im.android.api.model.Conversation
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.ui.live.PullLiveChatActivity
import com.selretro.zyc.ui.live.base.LiveRoom
import kotlinx.android.synthetic.main.comment_swiper_refresh_list_view.*

class LiveListFragment : CommonFragment() {

    companion object {
        /**
         * Stores the id under the key "typeId", and initView reads it back with the same key.
         * Putting it in arguments lets the value survive fragment recreation.
         */
        fun newInstance(typeId: String): LiveListFragment {
            val f = LiveListFragment()

            val args = Bundle()
            args.putString("typeId", typeId)

            f.arguments = args
            return f
        }
    }

    private var typeId = ""
    // The 1-based index of the next page to request. refresh sets it back to 1, and it goes up
    // only after a successful response.
    private var page = 1
    private lateinit var adapter: LiveVideoAdapter

    override fun contentViewId(): Int = R.layout.comment_swiper_refresh_list_view

    override fun initView(savedInstanceState: Bundle?) {
        refreshLayout.setColorSchemeColors(
            ContextCompat.getColor(
                context,
                R.color.themeColor
            )
        )
        refreshLayout.setOnRefreshListener { refresh() }

        // Becomes an empty string when no argument was given, and is then sent as-is.
        typeId = arguments?.getString("typeId") ?: ""

        adapter = LiveVideoAdapter()
        adapter.loadMoreModule.apply {
            isAutoLoadMore = true
            isEnableLoadMore = true
            // Lets load-more fire even when the first page does not fill the screen.
            isEnableLoadMoreIfNotFullPage = true
            setOnLoadMoreListener { queryData() }
        }
        dataView.adapter = adapter
        dataView.layoutManager = GridLayoutManager(context, 2)

        adapter.setOnItemClickListener { adapter, _, position ->
            val room = adapter.getItem(position) as LiveRoom
            // Asks the server for a playable URL before the room is entered.
            Config.Http.dataApi
                .checkIsPlay(Config.Http.buildParams().apply {
                    this["roomId"] = room.roomId.toString()
                })
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseTResult<LiveRoom>>() {
                    override fun onSuccess(result: BaseTResult<LiveRoom>) {
                        if (result.isSuccess) {
                            // Also true when data itself is null, so the !! on the enterRoom call
                            // below can only be reached with non-null data.
                            if (result.data?.url.isNullOrEmpty()) {
                                toast("未发现直播资源")
                                return
                            }
                            val uid = Config.SP.get("user_Id", "") as String
                            // A room whose userId matches the stored user_Id is refused.
                            if (TextUtils.equals(room.userId, uid)) {
                                toast("无法观看自己的直播间")
                            } else {
                                enterRoom(result.data!!)
                            }
                        } else {
                            toast(result.msg)
                        }
                    }
                })
        }
    }


    fun enterRoom(data: LiveRoom) {
        showLoading("")

        ChatRoomManager.enterChatRoom(
            data.roomId,
            object : RequestCallback<Conversation>() {
                override fun gotResult(
                    responseCode: Int,
                    responseMessage: String,
                    conversation: Conversation?
                ) {
                    // Hides the loading indicator on every response code before branching.
                    hideLoading()
                    when (responseCode) {
                        // Codes 0 and 851003 are both treated as success, and the LiveRoom is
                        // passed to the activity as the "room" extra.
                        0, 851003 -> {
                            val intent = Intent(context, PullLiveChatActivity::class.java)
                                .putExtra("room", data)
                            startActivity(intent, false)
                        }
                        // These three codes share one toast. Any other code shows the SDK's
                        // responseMessage.
                        847003, 852002, 851004 -> {
                            toast("房间聊天室丢失")
                        }
                        else -> {
                            toast("房间聊天室进入失败：$responseMessage")
                        }
                    }
                }
            })
    }

    override fun bindEvent() {

    }

    override fun initData() {
        // Shows the spinner itself, because a programmatic first load does not trigger the refresh
        // listener.
        refreshLayout.isRefreshing = true
        refresh()
    }

    private fun refresh() {
        // Turns load-more off so a scroll cannot send a request while page is being reset. Both
        // result callbacks turn it back on.
        adapter.loadMoreModule.isEnableLoadMore = false
        page = 1
        queryData()
    }

    private fun queryData() {
        Config.Http.dataApi
            .getLiveList(Config.Http.buildParams().apply {
                this["typeId"] = typeId
                this["index"] = page
                this["searchValue"] = ""
                // This page size must match the size < 10 check in onSuccess.
                this["size"] = 10
            })
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseListResult<LiveRoom>>() {
                override fun onSuccess(result: BaseListResult<LiveRoom>) {
                    refreshLayout.isRefreshing = false
                    adapter.loadMoreModule.isEnableLoadMore = true

                    // Pages after the first are appended. A successful response for page 1
                    // replaces the list instead.
                    if (!result.isSuccess) {
                        adapter.loadMoreModule.loadMoreFail()
                    } else if (page == 1) {
                        adapter.refresh(result.data)
                    } else {
                        adapter.append(result.data)
                    }

                    if (result.isSuccess) {
                        // A short page marks the end of the list. For example, with 7 items
                        // load-more is turned off, and with 10 items it is completed and page
                        // advances. In both cases page still increments.
                        if (result.data.size < 10) {
                            adapter.loadMoreModule.isEnableLoadMore = false
                        } else {
                            adapter.loadMoreModule.loadMoreComplete()
                        }
                        page++
                    }
                }

                // page is left unchanged, so the next load-more retries the same page.
                override fun onFail(error: NetError) {
                    super.onFail(error)

                    refreshLayout.isRefreshing = false
                    adapter.loadMoreModule.isEnableLoadMore = true
                    adapter.loadMoreModule.loadMoreFail()
                }
            })
    }
}
