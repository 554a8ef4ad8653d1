/*
 * Plays a pulled live stream and runs the room's chat beside it. bindEvent reads the LiveRoom from
 * the intent, loads the gold balance and asks for the message version. Whether that request
 * succeeds or fails, it then registers this activity for IM events and joins the chat room, and a
 * successful join sends a join message and loads the member list. Incoming custom messages pass
 * through a dispatcher into a list, those older than msgVersion are dropped, and the rest are
 * added to the chat list. The button listeners and the send dispatcher all take this activity and
 * share its room, conversation and panels.
 */
package com.selretro.zyc.ui.live

import android.graphics.Rect
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.ui.recycle.adapter.AnimationType
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.enums.ContentType
import cn.jpush.im.android.api.event.ChatRoomMessageEvent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.UserInfo

import com.selretro.zaobo.live.im.MessageSendPanel
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.ui.live.base.BasePullLiveActivity
import com.selretro.zyc.ui.live.base.IMData
import com.selretro.zyc.ui.live.base.LiveRoom
import com.selretro.zyc.ui.live.im.LiveMessageAdapter
import com.selretro.zyc.ui.live.view.LookMeHeadAdapter
import com.selretro.zyc.ui.live.view.gift.Gift
import com.selretro.zyc.ui.live.view.gift.ShowGiftPanel
import com.selretro.zyc.ui.live.view.gold.LiveGoldPanel
import com.selretro.zyc.ui.live.view.shop.LiveShopPanel
import com.selretro.zyc.ui.pay.LivePayHelper
import com.selretro.zyc.weiget.MessageDialog

import kotlinx.android.synthetic.main.pull_live_activity.*

import java.util.Random
import java.util.concurrent.atomic.AtomicReference

/**
 * 直播拉流
 */
class PullLiveChatActivity : BasePullLiveActivity() {

    /**
     * Starts at 0 and is replaced by each queryMyLiveGold result, which tvGoldCount then shows.
     */
    internal var mLiveGold: Long = 0//剩余金币

    internal lateinit var mLookMeHeadAdapter: LookMeHeadAdapter//直播头部用户

    internal lateinit var mLiveMessageAdapter: LiveMessageAdapter //聊天室adapter

    /**
     * Set only in bindEvent, from the intent. conversation, shopPanel and bindPullUrl all read it,
     * so none of them may run before bindEvent assigns it.
     */
    internal lateinit var room: LiveRoom //直播间

    internal var zanNumber = 0

    /**
     * Stays 0 until getMsgVersion answers. Received messages whose version is lower than this
     * value are dropped.
     */
    internal var msgVersion = 0L //直播长连接版本

    //聊天输入框
    internal val mMessageSendPanel by lazy {
        MessageSendPanel(context)
    }
    //直播间IM会话
    internal val conversation by lazy {
        // Reuses the chat room conversation that already exists for roomId, or creates one. Being
        // lazy, it reads room only on first use.
        JMessageClient.getChatRoomConversation(room.roomId)//获取聊天室通道
                ?: Conversation.createChatRoomConversation(room.roomId)
    }
    //手机收到的礼物
    internal val gifts = mutableSetOf<Gift>()
    //手机收到聊天成员
    internal val users = mutableSetOf<UserInfo>()

    internal val mRandom = Random()

    //直播购物
    private val shopPanel by lazy {
        LiveShopPanel().initConfig(room.userId.orEmpty(), false)
    }

    //直播间送礼物
    internal val mGiftPanel = ShowGiftPanel.newInstance()
    //充值金币
    private val mLiveGoldPanel = LiveGoldPanel.newInstance()

    //IM输入框
    internal val mMessageDialog by lazy {
        MessageDialog(context)
    }

    override fun bindSurfaceView() = mSurfaceView

    override fun bindWaitView(): View = waitView

    override fun bindPullUrl() = room.url.replace("\\", "")

    override fun contentViewId() = R.layout.pull_live_activity

    override fun initView(savedInstanceState: Bundle?) {
    }

    /**
     * If the intent carries no "room", the method returns before any request is made or any view
     * is set up, and room stays uninitialized.
     */
    override fun bindEvent() {
        //初始化数据
        intent.getParcelableExtra<LiveRoom>("room")?.also {
            room = it
        } ?: return
        //请求用户的金币数量
        queryMyLiveGold()
        //请求聊天室消息的版本号
        getMsgVersion(true)
        //初始化关注用户头像adapter
        mLookMeHeadAdapter = LookMeHeadAdapter().apply {
            showItemAnim(
                    AnimationType.TRANSLATE_FROM_RIGHT
            )
        }
        lookMeView.adapter = mLookMeHeadAdapter
        val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        lookMeView.layoutManager = layoutManager
        // Makes the head list fill from the right end, so the newest heads sit at the edge.
        layoutManager.stackFromEnd = true
        lookMeView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // A negative left offset of head_off pixels makes each head overlap the one before
                // it.
                outRect.left = -context.resources.getDimensionPixelSize(R.dimen.head_off)
            }
        })
        // Shows whatever balance is held now. queryMyLiveGold writes the label again when its
        // result arrives.
        tvGoldCount.text = mLiveGold.toString()
        btnFocus.text = if (room.isFocus) "已关注" else "关注"
    }

    /**
     * Sets msgVersion before joining, so messages that arrive after the join are filtered against
     * it. With register false it only refreshes the version. Both callbacks skip registering once
     * the activity is destroyed.
     */
    internal fun getMsgVersion(register: Boolean) {
        Config.Http.dataApi
                .getLiveVersion(room.roomId.toString())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseTResult<Long>>() {
                    override fun onSuccess(t: BaseTResult<Long>) {
                        // A null version from the server falls back to the current time in
                        // milliseconds, which filters out messages stamped earlier than now.
                        msgVersion = t.data ?: System.currentTimeMillis()
                        if (register && !isDestroyed) {
                            JMessageClient.registerEventReceiver(this@PullLiveChatActivity)
                            joinChatRoom()//加入聊天室
                        }

                    }

                    override fun onFail(e: NetError) {
                        msgVersion = System.currentTimeMillis()
                        if (register && !isDestroyed) {
                            JMessageClient.registerEventReceiver(this@PullLiveChatActivity)
                            joinChatRoom()//加入聊天室
                        }
                    }
                })
    }

    override fun initData() {
        super.initData()
        //直播间头像
        val headUrl = room.roomImage.takeUnless { it.isNullOrEmpty() } ?: room.userUrl.orEmpty()
        ILFactory.getLoader().loadCircle(headUrl, ivImage, Config.headOp)
        tvName.text = room.roomName ?: Config.chatImName
        //退出
        ivReturn.setOnClickListener {
            finish()
        }
        tvRoomId.text = "ID：${room.roomId}"
        ivImage.setOnClickListener(NoOpClickListener)
        //文字聊天
        btnMessage.setOnClickListener(ChatButtonClickListener(this))
        //初始化聊天室
        mLiveMessageAdapter = LiveMessageAdapter()//初始化adapter
        val linearLayout = LinearLayoutManager(context)
        linearLayout.stackFromEnd = true
        contentView.layoutManager = linearLayout
        contentView.adapter = mLiveMessageAdapter
        contentView.addOnLayoutChangeListener(PullChatLayoutChangeListener(this))
        //直播购物列表
        btnShop.setOnClickListener {
            // Acts only for a non-null, non-empty userId. It sends the enter-shop message into the
            // room first and then opens the panel.
            room.userId?.takeUnless {
                it.isEmpty()
            }?.also {
                //进入购物
                IMData.buildEnterShop().sendMsg(conversation, sendDispatchEvent)
                shopPanel.show(supportFragmentManager, "PushSettingPanel")
            }
        }
        //送礼
        btnGift.setOnClickListener(GiftButtonClickListener(this))

        btnRecharge.setOnClickListener {
            showGoldPanel()
        }
        //送赞
        btnZan.setOnClickListener {
            IMData.buildZanMsg().sendMsg(conversation, sendDispatchEvent)
        }
        //关注
        btnFocus.setOnClickListener(FocusButtonClickListener(this))
    }

    override fun onDestroy() {
        // The leave message goes out on the conversation, and the leave request is made, before
        // event delivery is unregistered.
        leaveChatRoom()
        JMessageClient.unRegisterEventReceiver(this)
        mPayHelper.onDestroy()
        super.onDestroy()
    }

    /**
     *  新消息监听
     */
    fun onEventMainThread(event: ChatRoomMessageEvent) {
        // Called for chat room events once getMsgVersion has registered this activity. Only
        // custom-type messages are handed to the dispatcher, which can append to data.
        Log.d("tag", "ChatRoomMessageEvent received .")
        // The holder lets the dispatcher append to the list and lets the filter below swap in a
        // new list.
        val data = AtomicReference<MutableList<IMData>?>(mutableListOf())
        val messages = event.messages
        messages?.forEach { message ->
            if (message.contentType == ContentType.custom) {
                IMData.dispatchMessage(message.content, PullReceivedMessageDispatcher(message, this, data), msgVersion)
            }
        }
        // With msgVersion 100, versions "99" and "150" keep only "150". If any version fails to
        // parse as a Long, the exception is swallowed and the unfiltered list is kept.
        try {
            //版本号可能无法解析
            data.set(data.get()!!.filter { it.version.toLong() >= msgVersion }.toMutableList())
        } catch (e: Exception) {

        }
        if (data.get()!!.isNotEmpty()) {
            // Posting defers the insert to the view's queue. It then scrolls to the last item so
            // the newest message is visible.
            contentView.post {
                mLiveMessageAdapter.addData(data.get()!!)
                contentView.scrollToPosition(mLiveMessageAdapter.itemCount - 1)
            }
        }
    }

    /**
     * 加入聊天室
     */
    private fun joinChatRoom() {
        Config.Http.dataApi.joinChatRoom(
                Config.Http.buildParams().apply {
                    // The avatar is read from preferences under "headUrl", defaulting to an empty
                    // string.
                    put("userIcon", Config.SP.get("headUrl", ""))
                    put("roomId", room.roomId)
                }
        )
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(t: BaseResult) {
                        // Only a successful join announces this user in the room and loads the
                        // member list.
                        if (t.isSuccess) {
                            IMData.buildJoinMsg().sendMsg(conversation, sendDispatchEvent)
                            //客户端获取直播间人数
                            getRoomNumber()
                        }
                    }
                })
    }

    /**
     * 离开聊天室
     */
    private fun leaveChatRoom() {
        IMData.buildLeaveMsg().sendMsg(conversation, sendDispatchEvent)
        Config.Http.dataApi.leaveChatRoom(
                Config.Http.buildParams().apply {
                    put("roomId", room.roomId)
                }
        )
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(t: BaseResult) {
                        // Finishes the activity when the server confirms the leave, even though
                        // onDestroy is usually already running by then.
                        finish()
                    }
                })
    }

    /**
     * 获取房间人数
     */
    internal fun getRoomNumber() {
        Config.Http.dataApi.getChatRoomMember(
                Config.Http.buildParams().apply {
                    put("roomId", room.roomId)
                }
        )
                .compose(RxUtils.applySchedulers())
                .compose(bindToLifecycle())
                .subscribe(object : XSubscriber<BaseTResult<ArrayMap<String, String>>>() {
                    override fun onSuccess(t: BaseTResult<ArrayMap<String, String>>) {
                        // A null or empty map hides the member bar. Otherwise the count is the map
                        // size, so three entries show "3人".
                        if (t.data.isNullOrEmpty()) {
                            lvMember.visibility = View.GONE
                        } else {
                            lvMember.visibility = View.VISIBLE
                            tvCount.text = "${t.data?.size ?: 0}人"
                            mLookMeHeadAdapter.refresh(t.data ?: ArrayMap())
                        }
                    }

                    override fun onFail(e: NetError) {
                        lvMember.visibility = View.GONE
                    }
                })
    }

    internal fun queryMyLiveGold() {
        Config.Http.dataApi
                .queryMyLiveGold(Config.Http.buildParams())
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseTResult<Long>>() {
                    override fun onSuccess(t: BaseTResult<Long>) {
                        // A null balance is shown as 0.
                        mLiveGold = t.data ?: 0
                        tvGoldCount.text = mLiveGold.toString()
                    }
                })
    }

    /**
     * Left empty here. cancelOrder sends the same value under both "orderId" and "id".
     */
    internal var orderId = ""
    /**
     * 取消订单
     */
    internal fun cancelOrder() {
        Config.Http.dataApi
                .cancelLiveOrder(
                        Config.Http.buildParams().apply {
                            put("orderId", orderId)
                            put("id", orderId)
                        }
                )
                .compose(RxUtils.applySchedulers())
                .compose(bindToLifecycle())
                .subscribe(CancelLiveOrderSubscriber())
    }

    internal fun showGoldPanel() {
        // Sets the click listener again before every show, then displays the panel.
        mLiveGoldPanel.setOnViewClickListener(GoldPackClickListener(this))
                .show(supportFragmentManager, "mLiveGoldPanel")
    }

    /**
     * The factory serves as the lazy initializer. onDestroy calls mPayHelper, so the helper is
     * created there if nothing used it earlier.
     */
    internal val mPayHelper: LivePayHelper by lazy(LivePayHelperFactory(this))

    /**
     * 发送自定义消息传度监听
     */
    internal val sendDispatchEvent: IMData.SendDispatchEvent = PullSentMessageDispatcher(this)

}
