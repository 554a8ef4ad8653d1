/*
 * A ViewPager that splits a GVPAdapter into pages of eight items, each page a four-column
 * GridView. PageAdapter builds one grid per page, and PageGridAdapter maps each cell to the
 * absolute index start + position. That index is passed to GVPAdapter, which builds every cell.
 */
package com.selretro.zyc.ui.live.view.gift

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * 分页网格：每页 PAGE_SIZE 项、COLUMNS 列，左右滑动翻页
 */
class GridViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    fun setGVPAdapter(adapter: GVPAdapter<*>?) {
        setAdapter(if (adapter == null) null else PageAdapter(adapter))
    }

    private class PageAdapter(private val adapter: GVPAdapter<*>) : PagerAdapter() {

        /**
         * Rounds up: 17 items give (17 + 7) / 8 = 3 pages, and no items give 0 pages.
         */
        override fun getCount(): Int = (adapter.getCount() + PAGE_SIZE - 1) / PAGE_SIZE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val grid = GridView(container.context)
            grid.numColumns = COLUMNS
            grid.adapter = PageGridAdapter(adapter, position * PAGE_SIZE)
            container.addView(grid)
            return grid
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`
    }

    private class PageGridAdapter(private val adapter: GVPAdapter<*>, private val start: Int) : BaseAdapter() {

        /**
         * Only the last page can be short: with 17 items the third page starts at 16 and holds 17
         * - 16 = 1 cell.
         */
        override fun getCount(): Int = minOf(PAGE_SIZE, adapter.getCount() - start)

        /**
         * Returns the absolute index, not the data item.
         */
        override fun getItem(position: Int): Any = start + position

        override fun getItemId(position: Int): Long = (start + position).toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
            adapter.getView(start + position, parent)
    }

    companion object {
        private const val PAGE_SIZE = 8
        private const val COLUMNS = 4
    }
}
