/*
 * Shows the current user's live room and links to the screens for streaming, editing the room,
 * supply and business orders. On every resume the room is fetched again and stored in room, which
 * fills the name and image views and gates the play and edit buttons. An unsuccessful result, an
 * empty result or a network error opens a MessageDialog whose confirm and cancel actions both pop
 * this fragment.
 */
package com.selretro.zyc.ui.my

import android.Manifest
import android.content.Intent
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.ui.home.supply.MySupplyFragment
import com.selretro.zyc.ui.live.CreateLiveRoomActivity
import com.selretro.zyc.ui.live.PushLiveChatActivity
import com.selretro.zyc.ui.live.base.LiveRoom
import com.selretro.zyc.ui.my.business.BusinessOrderManagerFragment
import com.selretro.zyc.weiget.DrawableTextView
import com.selretro.zyc.weiget.MessageDialog

class LiveRoomManagerFragment : CommonFragment() {

    /**
     * Null until queryRoomInfo succeeds; while it is null the play and room buttons ignore taps.
     */
    var room: LiveRoom? = null
    /**
     * Both outcomes call pop, so whichever way the user dismisses an error dialog, the screen
     * closes rather than staying open without a room.
     */
    private val mDialogEvent: MessageDialog.DialogEvent = object : MessageDialog.DialogEvent {
        override fun onTrue() {
            pop()
        }

        override fun onCancel() {
            pop()
        }
    }

    override fun contentViewId(): Int {
        return R.layout.live_room_manager
    }

    override fun bindEvent() {

    }

    /**
     * The query runs on each resume rather than once in initData, so room and its views are
     * reloaded every time the fragment comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        queryRoomInfo()
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }
        requireView().findViewById<TextView>(R.id.tvTitle).setText("直播间管理")

        requireView().findViewById<DrawableTextView>(R.id.btnPlay).setOnClickListener {
            // Streaming needs both camera and microphone; the activity starts only when every
            // requested permission is granted, and a denial does nothing.
            if (room!=null){
                getRxPermissions()
                        .request(
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO)
                        .subscribe { granted ->
                            if (granted) {
                                // The loaded room goes to the next activity under the extra key
                                // "room", the same key the edit button uses.
                                val intent = Intent(context, PushLiveChatActivity::class.java)
                                        .putExtra("room", room)
                                startActivity(intent, false)
                            }
                        }
            }
        }

        requireView().findViewById<DrawableTextView>(R.id.btnRoom).setOnClickListener {
            if (room!=null){
                val intent = Intent(context, CreateLiveRoomActivity::class.java)
                        .putExtra("room", room)
                startActivity(intent, false)
            }
        }

        requireView().findViewById<DrawableTextView>(R.id.btnDemand).setOnClickListener {
            start(MySupplyFragment())
        }

        requireView().findViewById<DrawableTextView>(R.id.btnOrderManager).setOnClickListener{
            //商家管理页面
            start(BusinessOrderManagerFragment())
        }

    }

    /**
     * room Info
     */
    private fun queryRoomInfo() {
        // The request is tied to this fragment's lifecycle before the schedulers are applied, and
        // the subscriber below handles both the response and the error.
        Config.Http.dataApi.getLivePush(Config.Http.buildParams())
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseTResult<LiveRoom>>() {
                    override fun onSuccess(data: BaseTResult<LiveRoom>) {
                        when {
                            data.isSuccess -> {
                                // A successful response with no data is sent through onFail, so
                                // the user sees the same error dialog and the fragment closes.
                                if (data.data == null) {
                                    onFail(NetError("未获取到房间信息"))
                                } else {
                                    room = data.data!!
                                    requireView().findViewById<TextView>(R.id.tvName).setText(data.data?.roomName)

                                    ILFactory.getLoader().loadCircle(room?.roomImage ?: "",
                                            requireView().findViewById(R.id.ivImage), Config.headOp)
                                }
                            }
                            else -> {
                                // Shows the server's message, or the default text when it is null;
                                // dismissing the dialog pops the fragment.
                                MessageDialog(context).showView(mDialogEvent, true,
                                        data.msg ?: "进入房间出问题了")
                            }
                        }
                    }

                    override fun onFail(error: NetError) {
                        MessageDialog(context).showView(mDialogEvent, true,
                                error.message
                                        ?: "进入房间出问题了")
                    }
                })
    }
}
