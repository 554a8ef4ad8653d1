/*
 * Searches live rooms by keyword and lets the user open one of the results. Pressing Enter in the
 * search field runs queryData, which either clears the grid or loads the first page of matches
 * into LiveVideoAdapter. Tapping a grid item calls checkIsPlay for that room. Only when that call
 * succeeds with a non-empty url, and the room belongs to someone other than the stored user, does
 * enterRoom join the chat room and open PullLiveChatActivity. Both requests are tied to the
 * fragment lifecycle through bindToLifecycle.
 */
package com.selretro.zyc.ui.video

import android.content.Intent
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.im.android.api.ChatRoomManager
import cn.jpush.im.android.api.callback.RequestCallback
import cn.jpush.im.android.api.model.Conversation
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.ui.live.PullLiveChatActivity
import com.selretro.zyc.ui.live.base.LiveRoom

class LiveSearchFragment : CommonFragment() {

    private lateinit var adapter: LiveVideoAdapter
    override fun bindEvent() {
    }


    override fun contentViewId(): Int {
        return R.layout.supply_search_fragment
    }

    override fun initView(savedInstanceState: Bundle?) {
        view!!.findViewById<EditText>(R.id.btnSearch).hint = "搜索直播名称或房间号"
        view!!.findViewById<EditText>(R.id.btnSearch).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
                // onKey fires for both the press and the release of Enter, so checking for
                // ACTION_UP runs the search once per key press rather than twice.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        queryData()
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // normal Enter handling.
                return false
            }
        })


        adapter = LiveVideoAdapter()
        view!!.findViewById<RecyclerView>(R.id.dataView).adapter = adapter
        // Two columns, so search results appear as a two-wide grid of room cards.
        view!!.findViewById<RecyclerView>(R.id.dataView).layoutManager =
            GridLayoutManager(context, 2)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // The cast relies on this adapter only ever holding LiveRoom items, which the
                // LiveVideoAdapter type guarantees.
                val room = adapter.getItem(position) as LiveRoom
                Config.Http.dataApi.checkIsPlay(Config.Http.buildParams().apply {
                    put("roomId", room.roomId.toString())
                }).compose(bindToLifecycle())
                    .compose(RxUtils.applySchedulers()).subscribe(object : XSubscriber<BaseTResult<LiveRoom>>() {
                        override fun onSuccess(data: BaseTResult<LiveRoom>) {
                            if (data.isSuccess) {
                                // A null data.data makes url null, and null counts as empty here,
                                // so the data.data!! in the else branch below is only reached with
                                // a non-null room.
                                if (data.data?.url.isNullOrEmpty().not()) {
                                    val userId = Config.SP.get("user_Id", "") as String
                                    // The owner check uses the tapped list item's userId, but the
                                    // room passed to enterRoom is the one returned by checkIsPlay.
                                    if (TextUtils.equals(room.userId, userId)) {
                                        toast("无法观看自己的直播间")
                                    } else {
                                        enterRoom(data.data!!)
                                    }
                                } else {
                                    toast("未发现直播资源")
                                }
                            } else {
                                toast(data.msg)
                            }
                        }
                    })
            }
        })
    }

    /**
     * 进入直播房间
     */
    fun enterRoom(room: LiveRoom) {
        // The loading indicator stays up until the asynchronous join answers, and it is hidden
        // first in the callback for every response code.
        showLoading("")
        ChatRoomManager.enterChatRoom(room.roomId, object : RequestCallback<Conversation>() {
            override fun gotResult(
                responseCode: Int,
                responseMessage: String,
                conversation: Conversation?
            ) {
                hideLoading()
                // Response codes 0 and 851003 both count as a usable room and lead to the live
                // chat screen. The three codes below get the lost-room message, and any other code
                // shows the server's responseMessage.
                if (responseCode == 0 || responseCode == 851003) {
                    val intent = Intent(context, PullLiveChatActivity::class.java)
                        .putExtra("room", room)
                    startActivity(intent, false)
                } else if (responseCode == 847003
                    || responseCode == 852002
                    || responseCode == 851004
                ) {
                    toast("房间聊天室丢失")
                } else {
                    toast("房间聊天室进入失败：$responseMessage")
                }
            }
        })
    }

    /**
     * Hiding the keyboard first keeps the result grid visible once the query returns.
     */
    private fun queryData() {
        Kits.XKeyboard.hideKeyboard(view!!.findViewById<EditText>(R.id.btnSearch))
        val keyword = view!!.findViewById<EditText>(R.id.btnSearch).text.toString()
        if (keyword.isEmpty()) {
            // An empty keyword clears the grid locally and makes no request.
            adapter.refresh(mutableListOf())
            return
        }
        // The request asks for page index 1 with size 10, so at most ten rooms are shown and
        // nothing here loads further pages.
        Config.Http.dataApi.getLiveList(Config.Http.buildParams().apply {
            put("typeId", "")
            put("index", 1)
            put("searchValue", keyword)
            put("size", 10)
        }).compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseListResult<LiveRoom>>() {
                override fun onSuccess(data: BaseListResult<LiveRoom>) {
                    // The whole list is replaced, not appended, and the empty-result toast appears
                    // only after the grid has been cleared.
                    adapter.refresh(data.data)
                    if (data.data.isEmpty()) {
                        toast("未查询到相关信息")
                    }
                }
            })
    }

    override fun initData() {
    }
}
