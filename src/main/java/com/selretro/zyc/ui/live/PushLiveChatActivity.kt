/*
 * Runs the broadcaster's side of a live room: it reads a LiveRoom from the intent, fetches the
 * room's message version from the server, then registers for chat-room events and announces the
 * join on the room conversation. Incoming custom messages go through
 * PushReceivedMessageDispatcher, are filtered by room version and are appended to the chat list on
 * the UI thread. The buttons drive the base class's streaming manager and open the beauty, music
 * and shop panels. On destroy a close message is sent, the server is told to end the live, and the
 * event receiver is unregistered.
 */
package com.selretro.zyc.ui.live

import android.graphics.Rect
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.ui.recycle.adapter.AnimationType
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager

import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.enums.ContentType
import cn.jpush.im.android.api.event.ChatRoomMessageEvent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.Message
import cn.jpush.im.android.api.model.UserInfo

import com.selretro.zaobo.live.view.BanSpeakPanel
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.ui.live.base.BasePushLiveActivity
import com.selretro.zyc.ui.live.base.IMData
import com.selretro.zyc.ui.live.base.LiveRoom
import com.selretro.zyc.ui.live.im.LiveMessageAdapter
import com.selretro.zyc.ui.live.view.CameraPreviewFrameView
import com.selretro.zyc.ui.live.view.LookMeHeadAdapter
import com.selretro.zyc.ui.live.view.gift.Gift
import com.selretro.zyc.ui.live.view.shop.LiveShopPanel
import com.selretro.zyc.weiget.MessageDialog

import kotlinx.android.synthetic.main.push_live_activity.*

import java.util.LinkedHashSet
import java.util.Random
import java.util.concurrent.atomic.AtomicReference

class PushLiveChatActivity : BasePushLiveActivity() {

    /**
     * Set only in bindEvent from the "room" extra; the lazy conversation and shopPanel read it on
     * first access, so they must not be touched before that.
     */
    internal lateinit var room: LiveRoom
    /**
     * Copied from room.version once updateMsgVersion finishes, and passed to
     * IMData.dispatchMessage for each received message.
     */
    internal var msgVersion = 0L

    override fun contentViewId() = R.layout.push_live_activity

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun bindEvent() {
        room = intent.getParcelableExtra("room") ?: return
        // This call is asynchronous; chat events are registered only in its callback, so no
        // messages arrive before the version is known.
        updateMsgVersion(true)

        showInitView()

        mLookMeHeadAdapter = LookMeHeadAdapter()
        mLookMeHeadAdapter.showItemAnim(AnimationType.TRANSLATE_FROM_RIGHT)
        lookMeView.adapter = mLookMeHeadAdapter
        val lm = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        lookMeView.layoutManager = lm
        lm.stackFromEnd = true
        lookMeView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // A negative left offset of head_off makes each avatar overlap the one before it.
                outRect.left = -context.resources.getDimensionPixelSize(R.dimen.head_off)
            }
        })
        getRoomNumber()
    }

    internal lateinit var mLookMeHeadAdapter: LookMeHeadAdapter
    internal var zanNumber = 0

    /**
     * The member count is the size of the returned map, e.g. 3 entries show "3人". A null or empty
     * map, or a failed request, hides the member row.
     */
    fun getRoomNumber() {
        Config.Http.dataApi.getChatRoomMember(Config.Http.buildParams().apply {
            set("roomId", room.roomId)
        }).compose(RxUtils.applySchedulers())
                .compose(bindToLifecycle<BaseTResult<ArrayMap<String, String>>>())
                .subscribe(object : XSubscriber<BaseTResult<ArrayMap<String, String>>>() {
                    override fun onSuccess(data: BaseTResult<ArrayMap<String, String>>) {
                        if (data.data == null || data.data!!.isEmpty()) {
                            lvMember.visibility = View.GONE
                        } else {
                            lvMember.visibility = View.VISIBLE
                            tvCount.text = "${data.data?.size ?: 0}人"
                            mLookMeHeadAdapter.refresh(data.data ?: ArrayMap())
                        }
                    }

                    override fun onFail(error: NetError) {
                        lvMember.visibility = View.GONE
                    }
                })
    }

    /**
     * A successful result overwrites room.version, with null becoming 0. An unsuccessful result or
     * a failed request keeps the old value. Both paths copy the value into msgVersion and, when
     * opening, register for events and send the join message.
     */
    private fun updateMsgVersion(isOpen: Boolean) {
        Config.Http.dataApi.updateLiveVersion(Config.Http.buildParams().apply {
            set("roomId", room.roomId.toString())
        }).compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseTResult<Long>>() {
                    override fun onSuccess(data: BaseTResult<Long>) {
                        if (data.isSuccess) {
                            room.version = data.data ?: 0L
                        }
                        msgVersion = room.version
                        // The isDestroyed check stops a late response from registering the
                        // receiver after onDestroy has already unregistered it.
                        if (isOpen && !isDestroyed) {
                            JMessageClient.registerEventReceiver(this@PushLiveChatActivity)
                            IMData.buildPlayerJoinMsg().sendMsg(conversation, sendDispatchEvent)
                        }
                    }

                    override fun onFail(error: NetError) {
                        msgVersion = room.version
                        if (isOpen && !isDestroyed) {
                            JMessageClient.registerEventReceiver(this@PushLiveChatActivity)
                            IMData.buildPlayerJoinMsg().sendMsg(conversation, sendDispatchEvent)
                        }
                    }
                })
    }

    override fun bindPushUrl(): String = room.url.replace("\\", "")

    override fun bindPushView(): CameraPreviewFrameView = pushView

    override fun bindMusicBtn(): View = btnMusic

    override fun onDestroy() {
        // Leaving runs before unregistering and before super.onDestroy, while the conversation and
        // room are still usable.
        leaveChatRoom()
        JMessageClient.unRegisterEventReceiver(this@PushLiveChatActivity)
        super.onDestroy()
    }

    private fun leaveChatRoom() {
        // The close message goes out first, then shutLive is called. finish runs only when that
        // request succeeds, because no failure handler is overridden.
        IMData.buildCloseMsg().sendMsg(conversation, sendDispatchEvent)
        Config.Http.dataApi.shutLive(Config.Http.buildParams().apply {
            set("roomId", room.roomId)
        }).compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(data: BaseResult) {
                        finish()
                    }
                })
    }

    override fun onBackPressed() {
        // Back asks for confirmation. "结束" calls finish, which leads to onDestroy and
        // leaveChatRoom; cancel does nothing.
        MessageDialog(context).setRightBtn("结束").showView(object : MessageDialog.DialogEvent {
            override fun onTrue() {
                finish()
            }

            override fun onCancel() {
            }
        }, false, "是否结束本次直播")
    }


    private fun showInitView() {
        // Uses the room image when present, otherwise the "headUrl" stored in Config.SP.
        ILFactory.getLoader().loadCircle((if (room.roomImage.isNullOrEmpty()) Config.SP["headUrl", ""] as String else (room.roomImage
                ?: "")), ivImage, Config.headOp)
        tvName.text = room.roomName ?: Config.chatImName
        ivReturn.setOnClickListener {
            onBackPressed()
        }
        tvRoomId.text = "ID：${room.roomId}"

        btnShop.setOnClickListener {
            // The shop opens only when room.userId is non-empty; shopPanel is built with that same
            // id.
            if (room.userId.isNullOrEmpty().not()) {
                shopPanel.show(supportFragmentManager, "PushSettingPanel")
            }
        }

        btnPlay.setOnClickListener {
            btnPause.visibility = View.VISIBLE
            btnPlay.visibility = View.GONE
            // Play and pause swap which button is visible. The null-safe call does nothing if no
            // streaming manager exists.
            mMediaStreamingManager?.resume()
        }

        btnPause.setOnClickListener {
            btnPause.visibility = View.GONE
            btnPlay.visibility = View.VISIBLE
            mMediaStreamingManager?.pause()
        }

        switchCamera.setOnClickListener {
            mMediaStreamingManager?.switchCamera()
        }

        btnMeiYan.setOnClickListener {
            showFacePanel()
        }

        btnSoundOpen.setOnClickListener {
            btnSoundOpen.visibility = View.GONE
            btnSoundClose.visibility = View.VISIBLE
            // The "sound open" button mutes the stream and then shows the close button; the close
            // button unmutes.
            mMediaStreamingManager?.mute(true)
        }

        btnSoundClose.setOnClickListener {
            btnSoundClose.visibility = View.GONE
            btnSoundOpen.visibility = View.VISIBLE
            mMediaStreamingManager?.mute(false)
        }

        btnMusic.setOnClickListener {
            showMusicPanel()
        }

        mLiveMessageAdapter = LiveMessageAdapter()
        val slm = LinearLayoutManager(context)
        slm.stackFromEnd = true
        contentView.layoutManager = slm
        contentView.adapter = mLiveMessageAdapter
        contentView.addOnLayoutChangeListener(PushChatLayoutChangeListener(this))

        mLiveMessageAdapter.setOnItemClickListener { adapter, _, position ->
            (adapter.getItem(position) as IMData).apply {
                if (TextUtils.equals(type, "msg")) {
                    val account = Config.SP.getImAccount(userId)
                    // Maps the item's userId to an IM account and looks for that user in users. If
                    // no user matches, no ban panel opens.
                    users.firstOrNull { TextUtils.equals(it.userName, account) }?.apply {
                        BanSpeakPanel(context).show(this, nickName, room.roomId)
                    }
                }
            }
        }
    }

    /**
     * JMessageClient delivers this once the activity is registered. Only custom messages are
     * dispatched, and the dispatcher adds the results to the shared list.
     */
    fun onEventMainThread(event: ChatRoomMessageEvent) {
        Log.d("tag", "ChatRoomMessageEvent received .")
        // 收到消息
        val msgList = event.messages ?: emptyList<Message>()
        // The list sits in an AtomicReference so the dispatchers and the filter below share one
        // slot that can be replaced.
        val dispatchMessages = AtomicReference<MutableList<IMData>?>(mutableListOf())
        for (msg in msgList) {
            if (msg.contentType == ContentType.custom) {
                val content = msg.content
                IMData.dispatchMessage(content, PushReceivedMessageDispatcher(msg, this, dispatchMessages), msgVersion)
            }
        }
        try {
            // Keeps items whose version is at least room.version; with room.version 5, versions 5
            // and 7 stay and 4 is dropped. Any exception is swallowed and the list stays
            // unfiltered.
            dispatchMessages.set(dispatchMessages.get()!!.filter { room.version.toLong() <= it.version.toLong() }.toMutableList())
        } catch (e: Exception) {

        }
        if (dispatchMessages.get()!!.isNotEmpty()) {
            // Posting to contentView runs the adapter update on the UI thread, then scrolls to the
            // newest item.
            contentView.post {
                mLiveMessageAdapter.addData(dispatchMessages.get()!!)
                contentView.scrollToPosition(mLiveMessageAdapter.itemCount - 1)
            }

        }
    }


    /**
     * Reuses the existing chat-room conversation for this roomId, or creates one if none exists.
     */
    private val conversation by lazy {
        JMessageClient.getChatRoomConversation(room.roomId)
                ?: Conversation.createChatRoomConversation(room.roomId)
    }

    val mRandom = Random()

    /**
     * Insertion-ordered sets that ignore entries equal to ones already held.
     */
    internal val gifts = LinkedHashSet<Gift>()

    /**
     * Read by the chat item click handler to find the sender's UserInfo.
     */
    internal val users = LinkedHashSet<UserInfo>()

    internal lateinit var mLiveMessageAdapter: LiveMessageAdapter

    override fun initData() {
        // The screen stays on while streaming; the flag is set before the base initData runs.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.initData()
    }


    private val shopPanel by lazy {
        LiveShopPanel().initConfig(room.userId?:"",true)
    }


    /**
     * Passed with every message this activity sends: the join message and the close message.
     */
    private val sendDispatchEvent: IMData.SendDispatchEvent = PushSentMessageDispatcher(this)


}
