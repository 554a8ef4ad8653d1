/*
 * A dialog at the bottom of the screen lets the user choose one of two payment modes. It reports
 * the choice through mISimpleCallback as "1" for the aliPay button, "2" for wxPay, or "cancel".
 * getView supplies the layout and reader wires the buttons, both as BaseDialog overrides. The show
 * overloads set the title and the preselected option before displaying the dialog.
 */
package com.selretro.zyc.ui.pay

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView

import com.selretro.zyc.R
import com.selretro.zyc.base.BaseDialog
import com.selretro.zyc.tools.isNull

class PayPickerPanel(context: Context, var mISimpleCallback: ISimpleCallback<String>) :
    BaseDialog(context) {

    init {
        // window may be null, hence the safe calls. The dialog spans the full width, wraps its
        // height and slides with the picker animation.
        with(window) {
            this?.setWindowAnimations(R.style.picker_dialog_anim)
            this?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            this?.setGravity(Gravity.BOTTOM)
        }
    }

    override fun getView(): Int {
        return R.layout.pay_picker_panel_view
    }

    override fun reader(context: Context, view: View) {
//        초기화 보기
        val window = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.isOutsideTouchable = true
        window.isTouchable = true

        // The result is sent before dismiss, so the caller's handler runs while the dialog is
        // still showing.
        findViewById<Button>(R.id.btnCancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mISimpleCallback.result("cancel")
                dismiss()
            }

        })

        findViewById<Button>(R.id.btnUpload).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val payGroup = findViewById<RadioGroup>(R.id.payGroup)
                val id = payGroup.checkedRadioButtonId
                val payMode =
                    when (id) {
                        R.id.aliPay -> "1"
                        R.id.wxPay -> "2"
                        else -> ""
                    }

                // If isNull returns true, nothing is sent and the dialog stays open for another
                // choice.
                if (payMode.isNull("请选择支付方式")) {
                    return
                }

                mISimpleCallback.result(payMode)

                dismiss()
            }

        })
    }

    /**
     * An empty message keeps the layout's title. default "1" or "2" preselects that mode, and any
     * other value leaves the group unchanged.
     */
    fun show(message: String, default: String){
        if (message.isNotEmpty()){
            val tvTitle = findViewById<TextView>(R.id.tvTitle)
            tvTitle.text = message
        }

        when (default) {
            "1" -> findViewById<RadioGroup>(R.id.payGroup).check(R.id.aliPay)
            "2" -> findViewById<RadioGroup>(R.id.payGroup).check(R.id.wxPay)
        }
        show()
    }

    /**
     * Works like the two-argument form but always preselects wxPay.
     */
    fun show(message: String){
        if (message.isNotEmpty()){
            val tvTitle = findViewById<TextView>(R.id.tvTitle)
            tvTitle.text = message
        }
        findViewById<RadioGroup>(R.id.payGroup).check(R.id.wxPay)
        show()
    }
}
