/*
 * Shows a message with one or two buttons and reports the choice through DialogEvent. showView
 * sets the listener and text, toggles the leftView area and shows the dialog. Either button then
 * calls the listener and dismisses. setRightBtn relabels the confirm button and returns the dialog
 * for chaining.
 */
package com.selretro.zyc.weiget

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.selretro.zyc.R
import com.selretro.zyc.base.BaseDialog

class MessageDialog(context: Context) : BaseDialog(context) {
    private var listener: DialogEvent? = null
    override fun reader(context:Context, view: View) {
        setCancelable(false)
        findViewById<TextView>(R.id.btnCancel)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onCancel()
                dismiss()
            }
        })
        findViewById<TextView>(R.id.btnOk)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onTrue()
                dismiss()
            }
        })
    }

    /**
     * Ignored while the dialog is showing, so a second message does not replace the first.
     */
    fun showView(listener: DialogEvent?, singleBtn: Boolean, message: String) {
        if (!isShowing) {
            this.listener = listener
            findViewById<TextView>(R.id.description)?.text = message
            if (singleBtn) {
                findViewById<LinearLayout>(R.id.leftView)?.visibility = View.GONE
            } else {
                // Restored explicitly because a reused dialog may have had it hidden by an earlier
                // single-button call.
                findViewById<LinearLayout>(R.id.leftView)?.visibility = View.VISIBLE
            }
            if (!isShowing) {
                show()
            }
        }
    }

    fun setRightBtn(btn: String): MessageDialog {
        findViewById<TextView>(R.id.btnOk)!!.text = btn
        return this
    }

    override fun getView(): Int {
        return R.layout.message_dialog
    }

    interface DialogEvent {
        fun onTrue()
        fun onCancel()
    }
}
