/*
 * Binds each ProductSpec in the list to a row of four editable fields (name, price, stock,
 * shipping fee), and writes every edit straight back into that same ProductSpec object, so the
 * adapter's data list always holds the current input. Rows are recycled, so each field keeps its
 * current TextWatcher in the view's tag. convert removes that watcher before calling setText, and
 * only then attaches a new one bound to the new item. Drag support comes from DraggableModule, and
 * remove-button clicks go to the adapter's child-click listener.
 */
package com.selretro.zyc.ui.my.publish.supply

import android.majiaqi.lib.tools.other.ZeroEditInputFilter
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.selretro.zyc.R
import com.selretro.zyc.result.bean.ProductSpec

class SpecEditorAdapter : BaseQuickAdapter<ProductSpec, CommonViewHolder>(
    R.layout.spec_editor_adapter_view
), DraggableModule {

    init {
        addChildClickViewIds(R.id.btnRemove)
    }

    override fun convert(holder: CommonViewHolder, item: ProductSpec) {
        val nameET = holder.getView<EditText>(R.id.tvName)
        (nameET.tag as? TextWatcher)?.let { nameET.removeTextChangedListener(it) }
        nameET.setText(item.standardValue1)
        // The new watcher is also stored in the tag, so the next convert on this holder can find
        // and remove it.
        nameET.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                item.standardValue1 = s?.toString()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        }.also { nameET.tag = it })
        val priceET = holder.getView<EditText>(R.id.tvPrice)
        (priceET.tag as? TextWatcher)?.let { priceET.removeTextChangedListener(it) }
        priceET.setText(item.standardPrice)
        priceET.filters = arrayOf(ZeroEditInputFilter(2))
        priceET.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                item.standardPrice = s?.toString()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        }.also { priceET.tag = it })
        val stockET = holder.getView<EditText>(R.id.tvStock)
        (stockET.tag as? TextWatcher)?.let { stockET.removeTextChangedListener(it) }
        stockET.setText(item.standardInventory)
        stockET.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                item.standardInventory = s?.toString()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        }.also { stockET.tag = it })
        val shippingFeeET = holder.getView<EditText>(R.id.tvShippingFee)
        (shippingFeeET.tag as? TextWatcher)?.let { shippingFeeET.removeTextChangedListener(it) }
        // expressFee is a number, so it is shown through toString, e.g. 0.0 appears as "0.0".
        shippingFeeET.setText(item.expressFee.toString())
        shippingFeeET.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // Empty or unparsable text, such as "-" or "abc", stores 0.0, while "12.5" stores
                // 12.5.
                if (s.isNullOrEmpty()) {
                    item.expressFee = 0.0
                } else {
                    item.expressFee = s.toString().toDoubleOrNull() ?: 0.0
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

        }.also { shippingFeeET.tag = it })
    }

}
