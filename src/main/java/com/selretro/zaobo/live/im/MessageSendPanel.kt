/*
 * Bottom chat input dialog for the live room. show(callback) stores the receiver and focuses the
 * text field. Both the send button and the keyboard's send action call send(), which trims the
 * text, hands any non-empty text to the callback, clears the field and dismisses the dialog.
 */
package com.selretro.zaobo.live.im

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.selretro.zyc.R
import com.selretro.zyc.base.BaseDialog

/**
 * 直播间聊天输入框：底部弹出，输入内容后发送，空内容不发送
 */
class MessageSendPanel(context: Context) : BaseDialog(context) {

    private var callback: MessageCallback? = null

    interface MessageCallback {
        fun result(msg: String)
    }

    init {
        window?.setWindowAnimations(R.style.picker_dialog_anim)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    override fun getView(): Int = R.layout.message_send_panel

    /**
     * BaseDialog's constructor calls this before this class's own property initializers run. It
     * should only wire listeners, because callback is still null at this point.
     */
    override fun reader(context: Context, view: View) {
        setCanceledOnTouchOutside(true)
        findViewById<TextView>(R.id.btnSend).setOnClickListener { send() }
        findViewById<EditText>(R.id.evContent).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                send()
                true
            } else {
                false
            }
        }
    }

    fun show(callback: MessageCallback) {
        // Each call replaces the previous receiver, so sent text goes to the most recent caller.
        this.callback = callback
        if (!isShowing) {
            show()
        }
        findViewById<EditText>(R.id.evContent).requestFocus()
    }

    private fun send() {
        val input = findViewById<EditText>(R.id.evContent)
        val msg = input.text.toString().trim()
        // Whitespace-only input such as "   " trims to empty, so nothing is sent and the panel
        // stays open; "  hi " is delivered as "hi".
        if (msg.isEmpty()) {
            return
        }
        callback?.result(msg)
        input.setText("")
        dismiss()
    }
}
