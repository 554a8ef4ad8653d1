/*
 * Generic PagerAdapter whose subclasses build each page view through getView. instantiateItem adds
 * the built view to the container and returns that same view as the page key. This is why
 * isViewFromObject compares by identity and destroyItem can cast the key back to a View. The page
 * count follows the data list, and titles are optional.
 */
package android.majiaqi.lib.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

abstract class ViewPagerAdapter<T> : PagerAdapter {

    private var listData: List<T> = ArrayList()
    private var listTitle: List<String> = ArrayList()
    protected var context: Context

    constructor(context: Context, listData: List<T>) {
        this.context = context
        this.listData = listData
    }

    constructor(context: Context, listData: List<T>, listTitle: List<String>) {
        this.context = context
        this.listData = listData
        this.listTitle = listTitle
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return listData.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val data = listData[position]
        val view = getView(container, data, position)
        container.addView(view)
        return view
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // An empty title list falls back to the superclass. Otherwise the title list must be at
        // least as long as the data list, or this lookup throws.
        return if (listTitle.size != 0) listTitle[position] else super.getPageTitle(position)
    }

    abstract fun getView(container: ViewGroup, data: T, position: Int): View

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}
