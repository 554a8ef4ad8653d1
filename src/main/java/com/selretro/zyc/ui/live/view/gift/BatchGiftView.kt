/*
 * Dialog for picking how many of one gift to send. A three-column grid lists the counts 6, 8, 10,
 * 20, 666, 888 and 999, and tapping a cell moves the highlight. Confirming writes the chosen count
 * into the gift's num, hands that same gift object to the callback and closes. reader only sets
 * the layout manager, so show must run before the grid has an adapter or any listeners.
 */
package com.selretro.zyc.ui.live.view.gift

import android.content.Context
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.selretro.zyc.R
import com.selretro.zyc.base.BaseDialog

class BatchGiftView(context: Context) : BaseDialog(context) {

    private var mAdapter: BatchGiftView.Adapter? = null

    override fun getView(): Int {
        return R.layout.batch_gift_view
    }

    override fun reader(context: Context, view: View) {
        findViewById<RecyclerView>(R.id.dataView).layoutManager = GridLayoutManager(context, 3)
    }

    fun show(gift: Gift, callback: ISimpleCallback<Gift>) {
        mAdapter = Adapter(gift)
        findViewById<RecyclerView>(R.id.dataView).adapter = mAdapter
        mAdapter?.setOnItemClickListener { adapter, view, position -> mAdapter?.choose(position) }
        findViewById<TextView>(R.id.btnCancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.btnOk).setOnClickListener {
            // Falls back to 6, the first count, only when no adapter exists; the Gift passed in is
            // changed in place and then returned through the callback.
            gift.num = mAdapter?.getChoose() ?: 6
            callback.result(gift)
            dismiss()
        }
        show()
    }

    class Adapter(var gift: Gift) : BaseQuickAdapter<Int, CommonViewHolder>(R.layout.item_batch_gift_count, mutableListOf(6, 8, 10, 20, 666, 888, 999)) {

        /**
         * Starts at 0, so the first count (6) is highlighted before any tap.
         */
        private var index: Int = 0

        override fun convert(holder: CommonViewHolder, item: Int) {
            holder.setText(R.id.giftName, "x$item")
                    .setImageResource(R.id.giftIcon, gift.getImg())
                    .setBackgroundResource(R.id.rootView, if (index == holder.adapterPosition) R.drawable.gift_choose_bg else R.color.white)
        }

        fun choose(index: Int) {
            this.index = index
            // Rebinds every cell, so the old cell loses its highlight while the new one gains it.
            notifyDataSetChanged()
        }

        fun getChoose(): Int {
            return getItem(index)
        }

    }

}
