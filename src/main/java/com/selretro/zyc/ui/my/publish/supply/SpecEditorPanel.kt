/*
 * A bottom-anchored dialog for adding one new spec. The user fills in name, price, stock and
 * shipping fee. The upload button checks the first three, builds a ProductSpec, hands it to
 * mISimpleCallback and then dismisses. Calling show(shippingFee) instead of plain show() prefills
 * the fee field. Cancel dismisses without calling back.
 */
package com.selretro.zyc.ui.my.publish.supply

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.tools.other.ZeroEditInputFilter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow

import com.selretro.zyc.R
import com.selretro.zyc.base.BaseDialog
import com.selretro.zyc.result.bean.ProductSpec
import com.selretro.zyc.tools.isNull

class SpecEditorPanel(
    context: Context,
    var mISimpleCallback: ISimpleCallback<ProductSpec>
) : BaseDialog(context) {

    private var shippingFee = "0.0"

    init {
        window?.setWindowAnimations(R.style.picker_dialog_anim)
        // The dialog spans the full screen width, its height fits the content, and it sits on the
        // bottom edge.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
    }

    override fun getView(): Int = R.layout.spec_editor_panel_view

    override fun reader(context: Context, view: View) {
        val window = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.isOutsideTouchable = true
        window.isTouchable = true
        val priceET = findViewById<EditText>(R.id.tvPrice)
        priceET.filters = arrayOf(ZeroEditInputFilter(2))
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.btnUpload).setOnClickListener {
            val name = findViewById<EditText>(R.id.tvName).text.toString()
            val price = findViewById<EditText>(R.id.tvPrice).text.toString()
            val stock = findViewById<EditText>(R.id.tvStock).text.toString()
            // Checks run in order: name, price, stock. The first blank one stops the submit with
            // its own message, and nothing is passed to the callback.
            if (name.isNull("请填写规格名称")) return@setOnClickListener
            if (price.isNull("请填写价格")) return@setOnClickListener
            if (stock.isNull("请填写库存")) return@setOnClickListener
            mISimpleCallback.result(
                ProductSpec().apply {
                    standardInventory = stock
                    standardPrice = price
                    standardValue1 = name
                    // An empty fee gives 0.0, and so does text that does not parse as a number;
                    // "8" gives 8.0.
                    expressFee = if (findViewById<EditText>(R.id.tvShippingFee).text.isNotEmpty()) {
                        findViewById<EditText>(R.id.tvShippingFee).text.toString().toDoubleOrNull() ?: 0.0
                    } else {
                        0.0
                    }
                    // Specs added here are never marked as the default.
                    isDefault = false
                }
            )
            dismiss()
        }
    }

    fun show(shippingFee: String) {
        this.shippingFee = shippingFee
        // The prefilled value becomes the new spec's expressFee if the user leaves the field
        // unchanged.
        findViewById<EditText>(R.id.tvShippingFee).setText(shippingFee)
        show()
    }

}
