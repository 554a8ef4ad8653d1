/*
 * Shows the live rooms returned by the server in a two-column grid and, on tap, joins the room's
 * chat room before opening the live viewer. queryData asks for index 1 with size 10 and replaces
 * the grid's contents, first from initData and then each time the fragment becomes visible again.
 * A tap runs a chain of calls: checkIsPlay asks the server whether the room can be played, the
 * reply is checked for a stream url and for the viewer's own room, then enterRoom joins the chat
 * room and starts PullLiveChatActivity. Both requests are bound to the fragment's lifecycle.
 */
package com.selretro.zyc.ui.home

import android.content.Intent
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.text.TextUtils
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jpush.im.android.api.ChatRoomManager
import cn.jpush.im.android.api.callback.RequestCallback
import cn.jpush.im.android.api.model.Conversation

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.ui.MainFragment
import com.selretro.zyc.ui.live.PullLiveChatActivity
import com.selretro.zyc.ui.live.base.LiveRoom
import com.selretro.zyc.ui.video.LiveVideoAdapter

class HomeLiveFragment : CommonFragment() {

    companion object {
        /**
         * Puts typeId into the arguments bundle under the same key that initView reads, so the
         * value survives fragment recreation.
         */
        fun newInstance(typeId: String): HomeLiveFragment {
            val fragment = HomeLiveFragment()
            val bundle = Bundle()
            bundle.putString("typeId", typeId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var typeId: String = ""
    private var adapter: LiveVideoAdapter? = null
    /**
     * Set only after initData's first query, so onSupportVisible refreshes the list only once that
     * first load has been started.
     */
    private var init = false

    override fun initView(savedInstanceState: Bundle?) {
        // A missing argument or missing bundle falls back to an empty string.
        typeId = arguments?.getString("typeId") ?: ""

        adapter = LiveVideoAdapter()
        requireView().findViewById<RecyclerView>(R.id.dataView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.dataView).layoutManager = GridLayoutManager(context, 2)

        // The tapped item is cast to LiveRoom, and its roomId is sent to the server before
        // anything is opened.
        adapter?.setOnItemClickListener { adapter, _, position ->
            val room = adapter.getItem(position) as LiveRoom
            Config.Http
                    .dataApi
                    .checkIsPlay(Config.Http.buildParams().apply {
                        put("roomId", room.roomId.toString())
                    })
                    .compose(bindToLifecycle())
                    .compose(RxUtils.applySchedulers())
                    .subscribe(object : XSubscriber<BaseTResult<LiveRoom>>() {
                        override fun onSuccess(data: BaseTResult<LiveRoom>) {
                            if (data.isSuccess) {
                                val streamUrl = data.data?.url
                                // A null or empty url stops here with a toast, and no chat room is
                                // joined.
                                if (streamUrl.isNullOrEmpty()) {
                                    toast("未发现直播资源")
                                } else {
                                    // Compares the room owner with the user id stored in
                                    // preferences under "user_Id", and blocks viewing your own
                                    // room.
                                    if (TextUtils.equals(room.userId, Config.SP.get("user_Id", "") as String)) {
                                        toast("无法观看自己的直播间")
                                    } else {
                                        // Passes the server's returned LiveRoom rather than the
                                        // tapped list item, so the viewer gets the url from this
                                        // reply.
                                        enterRoom(data.data!!)
                                    }
                                }
                            } else {
                                toast(data.msg)
                            }
                        }
                    })
        }
        // Switches the grandparent MainFragment to page 1, and does nothing if the grandparent is
        // not a MainFragment.
        requireView().findViewById<RelativeLayout>(R.id.btnMore).setOnClickListener {
            (parentFragment?.parentFragment as? MainFragment)?.setCurrentPosition(1)
        }
    }

    internal fun enterRoom(data: LiveRoom) {
        // The loading indicator stays up until the callback, which hides it first whatever the
        // response code.
        showLoading("")
        ChatRoomManager.enterChatRoom(data.roomId, object : RequestCallback<Conversation>() {
            override fun gotResult(responseCode: Int, responseMessage: String, conversation: Conversation?) {
                hideLoading()
                // 851003 opens the room the same way as a successful enter
                if (responseCode == 0 || responseCode == 851003) {
                    val intent =
                            Intent(context, PullLiveChatActivity::class.java).putExtra("room", data)
                    startActivity(intent, false)
                } else if (responseCode == 847003 || responseCode == 852002) {
                    toast("房间聊天室丢失")
                } else {
                    when (responseCode) {
                        851004 -> toast("房间聊天室丢失")
                        else -> toast("房间聊天室进入失败：$responseMessage")
                    }
                }
            }
        })
    }

    override fun bindEvent() {
    }

    override fun initData() {
        queryData()
        init = true
    }

    override fun contentViewId(): Int {
        return R.layout.home_supply_fragment
    }

    /**
     * Refreshes on every later return to visibility, but only once initData has run.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (init) {
            queryData()
        }
    }

    private fun queryData() {
        Config.Http
                .dataApi
                .getLiveList(Config.Http.buildParams().apply {
                    // The request sends an empty typeId and searchValue, index 1 and size 10, so
                    // at most the first ten rooms the server returns are shown.
                    put("typeId", "")
                    put("searchValue", "")
                    put("index", 1)
                    put("size", 10)
                })
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseListResult<LiveRoom>>() {
                    override fun onSuccess(data: BaseListResult<LiveRoom>) {
                        // setList replaces the adapter's whole list with this reply.
                        adapter?.setList(data.data)
                    }
                })
    }

}
