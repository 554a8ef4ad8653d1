/*
 * Dialog that mutes one chat room member for a chosen number of minutes, or lifts that mute,
 * through the JPush IM chat room API. show fills in the member's name and avatar, binds the
 * confirm and cancel buttons to the given room and user, then opens the dialog. Each result is
 * reported by a toast, and only a success closes the dialog.
 */
package com.selretro.zaobo.live.view

import android.content.Context
import android.majiaqi.lib.tools.other.ToastHelper
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import cn.jpush.im.android.api.ChatRoomManager
import cn.jpush.im.android.api.model.UserInfo
import cn.jpush.im.api.BasicCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.selretro.zyc.R
import com.selretro.zyc.base.BaseDialog

class BanSpeakPanel(context: Context) : BaseDialog(context) {
    override fun getView() = R.layout.ban_speak_view

    /**
     * Tapping outside dismisses the dialog, and min5 is preselected so the confirm handler finds a
     * checked button whose tag it can read.
     */
    override fun reader(context: Context, view: View) {
        setCanceledOnTouchOutside(true)
        findViewById<RadioGroup>(R.id.minGroup).check(R.id.min5)
    }

    fun show(userInfo: UserInfo, nickName: String, roomId: Long) {
        // Nothing is rebound while the dialog is open, so a second call then keeps the first user
        // and room; a later call rebinds the listeners to its own arguments.
        if (!isShowing) {
            findViewById<TextView>(R.id.tvName).text = nickName
            // A missing avatar is passed as an empty string; if loading fails, the error drawable
            // is shown, cropped to a circle.
            Glide.with(findViewById<ImageView>(R.id.ivImage))
                .load(userInfo.avatar ?: "")
                .apply(RequestOptions().error(R.drawable.my_head_img).circleCrop())
                .into(findViewById<ImageView>(R.id.ivImage))
            findViewById<TextView>(R.id.btnOk).setOnClickListener {
                val radio = findViewById<RadioGroup>(R.id.minGroup)
                // The checked button's tag holds whole minutes, turned into milliseconds: a tag of
                // 5 gives 5 * 1000 * 60 = 300000.
                when (radio.checkedRadioButtonId) {
                    else -> ChatRoomManager.addChatRoomSilence(
                        roomId,
                        mutableListOf<UserInfo>(userInfo),
                        (findViewById<View>(radio.checkedRadioButtonId).tag.toString().toInt() * 1000 * 60).toLong(),
                        object : BasicCallback() {
                            override fun gotResult(responseCode: Int, responseMessage: String?) {
                                // Code 0 means success, so toast and close; any other code shows
                                // the server message and keeps the dialog open.
                                if (responseCode == 0) {
                                    ToastHelper.DEFAULT.show("设置成功")
                                    dismiss()
                                } else {
                                    ToastHelper.DEFAULT.show("设置出问题了！$responseMessage")
                                }
                            }
                        })
                }
            }
            findViewById<TextView>(R.id.btnCancel).setOnClickListener {
                ChatRoomManager.delChatRoomSilence(
                    roomId,
                    mutableListOf<UserInfo>(userInfo),
                    object : BasicCallback() {
                        override fun gotResult(responseCode: Int, responseMessage: String?) {
                            // Besides 0 for success, code 7135008 gets its own toast instead of
                            // the generic failure text; on both failure paths the dialog stays
                            // open.
                            if (responseCode == 0) {
                                ToastHelper.DEFAULT.show("设置成功")
                                dismiss()
                            } else if (responseCode == 7135008) {
                                ToastHelper.DEFAULT.show("该观众未被禁用")
                            } else {
                                ToastHelper.DEFAULT.show("设置出问题了！$responseMessage")
                            }
                        }
                    })
            }
            show()
        }
    }
}
