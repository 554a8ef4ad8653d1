/*
 * Shows each spec group as a title above a flow of value labels and keeps at most one chosen label
 * per group in map. A label click toggles that group's entry and refreshes the views so the labels
 * repaint from map. It then calls groupChange, which joins the chosen names and indexes and passes
 * them to the SelectCallback.
 */
package com.selretro.zyc.ui.shop

import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.text.TextUtils
import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import com.cy.cyflowlayoutlibrary.FlowLayout
import com.cy.cyflowlayoutlibrary.FlowLayoutAdapter
import com.selretro.zyc.R
import com.selretro.zyc.result.bean.SpecGroup

class SpaceLabelAdapter : XBaseAdapter<SpecGroup>() {
    private var selectCallback: SelectCallback? = null

    /**
     * Maps a row position to the chosen label index as text; an empty string means the choice was
     * cleared.
     */
    private var map = ArrayMap<Int, String>()
    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.product_spce_group_adapter_view))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: SpecGroup, position: Int) {
        viewHolder.setText(R.id.groupName, data.title)

        viewHolder.getView<FlowLayout>(R.id.mFlowLayout).setAdapter(object : FlowLayoutAdapter<String>(data.value) {
            override fun bindDataToView(holder: ViewHolder?, index: Int, bean: String?) {
                // For example, map[0] = "2" highlights only the third label of row 0; a row with
                // no entry gives null and stays unselected.
                val state = TextUtils.equals(map[position], index.toString())
                holder?.setText(R.id.nameView, bean)
                holder?.setTextColor(R.id.nameView, ContextCompat.getColor(viewHolder.context, if (state) R.color.white else R.color.textColor))
                holder?.setBackgroundResource(R.id.nameView, if (state) R.drawable.spec_label_choose_bg else R.drawable.spec_label_bg)
            }

            override fun onItemClick(index: Int, bean: String?) {
                // Clicking the chosen label again clears it to an empty string rather than
                // removing the key.
                if (TextUtils.equals(map[position], index.toString())) {
                    map[position] = ""
                } else {
                    map[position] = index.toString()
                }
                notifyDataSetChanged()
                groupChange()
            }

            override fun getItemLayoutID(position: Int, bean: String?): Int {
                return R.layout.spec_label_adapter_view
            }

        })
    }

    fun setCallback(selectCallback: SelectCallback) {
        this.selectCallback = selectCallback
    }

    fun groupChange() {
        val specNameList = StringBuilder()
        val idList = StringBuilder()
//        0, 1 ->规格的index, 规格值的index
        map.keys.forEach {
            val valueId = if (map[it] == null) "" else map[it]

            // Cleared entries are skipped, so a group with no choice adds nothing to either
            // string.
            if (!TextUtils.isEmpty(valueId)) {
                idList.append(valueId)
                // The map key is used as the row index into the adapter data, and the stored text
                // is parsed back to an index in that group's value list; both strings are built
                // with no separator, so two picks of indexes 1 and 0 give an ids string such as
                // "10".
                specNameList.append(data[it].value[valueId!!.toInt()])
            }
        }
        // Runs after every label click; if no callback was set, nothing is reported.
        selectCallback?.onChange(specNameList.toString(), idList.toString())
    }

    interface SelectCallback {
        fun onChange(specName: String, ids: String)
    }
}
