/*
 * Supplies GridViewPager cells. Subclasses fill each inflated view in bind, and getView wires the
 * optional click and long-click callbacks with the item's absolute position in data.
 */
package com.selretro.zyc.ui.live.view.gift

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * GridViewPager 的数据适配器：每一项用 layoutRes 布局，由 bind 填充
 */
abstract class GVPAdapter<T>(private val layoutRes: Int, private val data: MutableList<T>) {

    private var onItemClickListener: ((View, Int, T) -> Unit)? = null
    private var onItemLongClickListener: ((View, Int, T) -> Boolean)? = null

    abstract fun bind(view: View, position: Int, data: T)

    fun setOnItemClickListener(listener: (View, Int, T) -> Unit) {
        onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: (View, Int, T) -> Boolean) {
        onItemLongClickListener = listener
    }

    fun getCount(): Int = data.size

    internal fun getView(position: Int, parent: ViewGroup): View {
        val item = data[position]
        // A new view is inflated on every call; nothing is recycled.
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        bind(view, position, item)
        view.setOnClickListener { onItemClickListener?.invoke(it, position, item) }
        // With no long-click listener this returns false, so the event is left unconsumed.
        view.setOnLongClickListener { onItemLongClickListener?.invoke(it, position, item) ?: false }
        return view
    }
}
