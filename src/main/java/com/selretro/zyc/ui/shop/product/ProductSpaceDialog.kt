/*
 * Presents a bottom-anchored product dialog where the user picks a specification and a quantity,
 * then hands both to a caller-supplied Callback tagged as add-to-cart or pay. show stores the
 * callback and product, decides whether the spec picker is visible, preselects a spec when the
 * choice is forced, and finally opens the dialog. The shared specInfo field is written by show and
 * by taps in the flow-layout adapter. showSpecInfo reads it to fill the price, stock and
 * chosen-label text, and both action buttons read it too. The action handlers read mProduct, which
 * is assigned only in show, so they depend on show having run first.
 */
package com.selretro.zyc.ui.shop.product

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.tools.other.ToastHelper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cy.cyflowlayoutlibrary.FlowLayout
import com.cy.cyflowlayoutlibrary.FlowLayoutAdapter
import com.selretro.zyc.R
import com.selretro.zyc.base.BaseDialog
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.bean.Product
import com.selretro.zyc.result.bean.ProductSpec

class ProductSpaceDialog(context: Context) : BaseDialog(context) {

    /**
     * Assigned only in show; reading it earlier throws because it is lateinit.
     */
    private lateinit var mProduct: Product
    private var mCallback: Callback? = null
    /**
     * The currently selected spec, where null means nothing is selected. show never clears it, so
     * a selection from an earlier show call on the same instance carries over.
     */
    private var specInfo: ProductSpec? = null

    /**
     * Makes the dialog a full-width sheet that sizes to its content and sits at the bottom of the
     * screen.
     */
    init {
        window?.setWindowAnimations(R.style.picker_dialog_anim)
        window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
    }

    override fun reader(context: Context, view: View) {

        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true

        // Before firing the callback, checks that a spec is selected and, for products with specs,
        // that a count was entered.
        findViewById<View>(R.id.btnAddCart).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                // An empty count field becomes "0". Otherwise the raw text is passed through
                // without parsing.
                val num = if (findViewById<EditText>(R.id.tvCount).text.toString().length == 0)
                    "0"
                else
                    "${findViewById<EditText>(R.id.tvCount).text}"

                // For products with a spec picker, both a selected spec and a non-empty count are
                // required. Without a picker, only a spec is required, so an empty count reaches
                // the callback as "0".
                if (mProduct.hasSpec()) {
                    if (specInfo == null) {
                        ToastHelper.DEFAULT.show("请选择规格")
                        return
                    } else {
                        if (findViewById<EditText>(R.id.tvCount).text.isNullOrEmpty()) {
                            ToastHelper.DEFAULT.show("请选择检查要购买的数量")
                            return
                        }
                    }
                } else {
                    if (specInfo == null) {
                        ToastHelper.DEFAULT.show("未发现规格")
                        return
                    }
                }

                // specInfo is non-null here because every null path above returns first.
                mCallback?.callback(typeByAdd, num, specInfo!!)
            }
        })

        // Applies the same validation as btnAddCart and differs only in sending typeByPay.
        findViewById<View>(R.id.btnPay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                val num = if (findViewById<EditText>(R.id.tvCount).text.toString().length == 0)
                    "0"
                else
                    "${findViewById<EditText>(R.id.tvCount).text}"

                if (mProduct.hasSpec()) {
                    if (specInfo == null) {
                        ToastHelper.DEFAULT.show("请选择规格")
                        return
                    } else {
                        if (findViewById<EditText>(R.id.tvCount).text.isNullOrEmpty()) {
                            ToastHelper.DEFAULT.show("请选择检查要购买的数量")
                            return
                        }
                    }
                } else {
                    if (specInfo == null) {
                        ToastHelper.DEFAULT.show("未发现规格")
                        return
                    }
                }

                mCallback?.callback(typeByPay, num, specInfo!!)
            }
        })

        findViewById<View>(R.id.btnCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dismiss()
            }
        })

        findViewById<View>(R.id.btnCut).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Text that is not a number counts as 0, and the result is clamped to at least 1.
                // For example, "3" becomes 2, while "" gives -1, which is clamped to 1.
                var count = findViewById<EditText>(R.id.tvCount).text.toString().toIntOrNull() ?: 0
                // The cursor is then moved to the end of the rewritten text.
                count--
                if (count < 1) {
                    count = 1
                }
                findViewById<EditText>(R.id.tvCount).setText("$count")
                findViewById<EditText>(R.id.tvCount).setSelection("$count".length)
            }
        })

        findViewById<View>(R.id.btnAdd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // There is no upper bound. Empty or non-numeric text counts as 0, so one tap
                // yields 1.
                var count = findViewById<EditText>(R.id.tvCount).text.toString().toIntOrNull() ?: 0
                count++
                findViewById<EditText>(R.id.tvCount).setText("$count")
                findViewById<EditText>(R.id.tvCount).setSelection("$count".length)
            }
        })
    }

    fun show(callback: Callback, product: Product, showCart: Boolean) {
        mCallback = callback
        mProduct = product

        if (showCart) {
            findViewById<TextView>(R.id.btnAddCart).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.btnAddCart).visibility = View.GONE
        }

        // A null standards list is treated as empty.
        val specs = mProduct.standards ?: ArrayList()
        // Without a picker, the first spec is used silently and the picker is hidden. If the list
        // is empty, specInfo keeps whatever value it already had.
        if (!mProduct.hasSpec()) {
            if (specs.size > 0) {
                specInfo = specs[0]
                findViewById<LinearLayout>(R.id.specView).visibility = View.GONE

                showSpecInfo()
            }
        } else {
            findViewById<LinearLayout>(R.id.specView).visibility = View.VISIBLE

            // With exactly one spec, it is preselected while the picker stays visible.
            if (specs.size == 1) {
                specInfo = specs[0]
                showSpecInfo()
            }

            val adapter = object : FlowLayoutAdapter<ProductSpec>(specs) {
                override fun bindDataToView(viewHolder: ViewHolder?, position: Int, bean: ProductSpec) {
                    // Matching is by id. TextUtils.equals treats two null ids as equal.
                    val sel = TextUtils.equals(specInfo?.id, bean.id)
                    viewHolder?.setText(R.id.nameView, bean.standardValue1)
                    viewHolder?.setTextColor(R.id.nameView, ContextCompat.getColor(context, if (sel) R.color.white else R.color.textColor))
                    viewHolder?.setBackgroundResource(R.id.nameView, if (sel) R.drawable.spec_label_choose_bg else R.drawable.spec_label_bg)
                }

                override fun onItemClick(position: Int, bean: ProductSpec) {
                    // Tapping the selected label clears the selection, and tapping another label
                    // selects it instead.
                    if (TextUtils.equals(specInfo?.id, bean.id)) {
                        specInfo = null
                    } else {
                        specInfo = bean
                    }
                    // Rebinds every label so the old selection loses its highlight and the new one
                    // gains it.
                    notifyDataSetChanged()

                    showSpecInfo()
                }

                override fun getItemLayoutID(position: Int, bean: ProductSpec): Int {
                    return R.layout.spec_label_adapter_view
                }
            }

            findViewById<FlowLayout>(R.id.dataView).adapter = adapter
        }

        // A null main image URL is passed as an empty string.
        ILFactory.getLoader().loadCorner(mProduct.mainImg ?: "", findViewById(R.id.ivImage), 25, Config.imageOp)

        show()
    }

    /**
     * Blanks the price, stock and selection labels when nothing is selected. Otherwise it fills
     * them from specInfo.
     */
    private fun showSpecInfo() {
        if (specInfo == null) {
            findViewById<TextView>(R.id.tvPrice).text = ""
            findViewById<TextView>(R.id.tvStock).text = ""
            findViewById<TextView>(R.id.tvSpace).text = ""
        } else {
            findViewById<TextView>(R.id.tvPrice).text = "￥${specInfo?.standardPrice}"
            findViewById<TextView>(R.id.tvStock).text = "库存${specInfo?.standardInventory}件"
            findViewById<TextView>(R.id.tvSpace).text = "已选：${specInfo?.standardValue1}"
        }
    }

    override fun getView(): Int {
        return R.layout.product_space_pop_windows
    }

    /**
     * type is one of the companion constants. num is the count text, and specInfo is the spec that
     * passed validation.
     */
    interface Callback {
        fun callback(type: String, num: String, specInfo: ProductSpec)
    }

    companion object {
        const val typeByAdd = "typeByAdd"
        const val typeByPay = "typeByPay"
    }

}
