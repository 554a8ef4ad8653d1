/*
 * Wraps a list of Data items in a RecyclerView adapter that can also show any number of header
 * views before the items and footer views after them, plus optional entry animations, click
 * callbacks and grid or staggered spacing. Adapter positions run headers first, then data, then
 * footers, and getRealPosition subtracts the header count to reach a data index. getItemViewType
 * encodes headers and footers as negative view types, which onCreateViewHolder decodes back into
 * list indices, while every other type goes to the subclass through getViewHolder and
 * onBindMyViewHolder. Every change to headers, footers or data ends in a notify call so
 * RecyclerView asks again for counts and types.
 */
package android.majiaqi.lib.ui.recycle.adapter

import android.graphics.Rect
import android.majiaqi.lib.ui.recycle.holder.HeadOrFootHolder
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import kotlin.math.abs

/**
 * recycle适配器封装
 */
abstract class XBaseAdapter<Data> : RecyclerView.Adapter<XViewHolder>() {
    /**
     * Stays null until set; once set, a tap on any data row reports the item and its data index.
     */
    private var onItemClickListener: OnItemClickListener<Data>? = null
    private var onItemLongClickListener: OnItemLongClickListener<Data>? = null
    /**
     * Highest data index already animated when alwaysShow is false; rows at or below it bind
     * without animation, and notifyAnimItemPosition puts it back to -1 so every row animates
     * again.
     */
    private var currentPosition = -1
    /**
     * Stagger counter: it grows by one for each bind that lands within 10 ms of the previous one
     * and sets startOffset to 50 ms times its value; it goes back to 1 when binds are further
     * apart.
     */
    private var staggerCount = 1
    /**
     * Time of the last animated bind, as System.currentTimeMillis truncated to Int; only its
     * difference to the next bind is used, and the difference of two truncated values equals the
     * true difference while that difference is small.
     */
    private var lastAnimMillis = 0
    /**
     * Animation resource; 0 means none, and a nonzero value wins over animationType.
     */
    private var animResId: Int = 0
    /**
     * When true, every bind animates, including rows scrolled back into view.
     */
    private var alwaysShow = false
    private var animationType: AnimationType? = null
    interface OnItemClickListener<T> {
        fun onItemClick(item: T, position: Int)
    }
    interface OnItemLongClickListener<T> {
        fun onItemLongClick(item: T, position: Int)
    }
    /**
     * View types at or below this value mark headers: header i gets TYPE_HEAD - i, so header 0 is
     * -100 and header 1 is -101.
     */
    private val TYPE_HEAD = -100
    private val TYPE_NORMAL = 0
    /**
     * Footer j gets TYPE_FOOT - j, so all footer types are -10000 or lower and sit below every
     * header type while there are fewer than 9900 headers.
     */
    private val TYPE_FOOT = -10000
    //  头布局
    private val headViews: MutableList<View> = mutableListOf()
    //  尾部显示的view
    private val footViews: MutableList<View> = mutableListOf()
    /**
     * Holds whatever list refresh was last given, not a copy, so getData and outside changes to
     * that list act on the same object.
     */
    private var dataList = mutableListOf<Data>()
    /**
     * Branches on which of headers and footers are present; positions outside the expected ranges
     * fall into the else arms, which reuse the footer formula or the data path.
     */
    override fun getItemViewType(position: Int): Int {
        return if (headViews.isNotEmpty()) {
            if (footViews.isNotEmpty()) {
                //  头部有增加view 尾部也有增加view
                when (position) {
                    in Int.MIN_VALUE..headViews.size - 1 -> {
                        // Example: with 2 headers, position 1 yields -101.
                        TYPE_HEAD - position
                    }
                    in headViews.size..(headViews.size + dataList.size - 1) -> {
                        // Data rows are typed by the subclass from the data index; with 2 headers,
                        // position 5 asks for index 3.
                        getMyViewType(getRealPosition(position))
                    }
                    in headViews.size + dataList.size..(headViews.size + dataList.size + footViews.size - 1) -> {
                        // Subtracting the start of the footer block turns the position into footer
                        // index j: with 1 header and 4 items, position 6 is footer 1 and gets
                        // -10001.
                        TYPE_FOOT - position + dataList.size + headViews.size
                    }
                    else -> {
                        TYPE_FOOT - position + dataList.size + headViews.size
                    }
                }
            } else {
                when (position) {
                    //  头部有增加的view 尾部没有加view
                    in Int.MIN_VALUE..headViews.size - 1 -> {
                        TYPE_HEAD - position
                    }
                    in headViews.size..(headViews.size + dataList.size - 1) -> {
                        getMyViewType(getRealPosition(position))
                    }
                    else -> {
                        getMyViewType(getRealPosition(position))
                    }
                }
            }
        } else {
            if (footViews.isNotEmpty()) {
                when (position) {
                    //  头部没有增加的view 尾部有加view
                    in Int.MIN_VALUE..(dataList.size - 1) -> {
                        // With no headers, the adapter position and the data index are the same
                        // number.
                        getMyViewType(position)
                    }
                    in dataList.size..(dataList.size + footViews.size-1) -> {
                        TYPE_FOOT - position + dataList.size
                    }
                    else -> {
                        TYPE_FOOT - position + dataList.size
                    }
                }
            } else {
                getMyViewType(position)
            }
        }

    }

    /**
     * Every branch comes down to headers plus data plus footers.
     */
    override fun getItemCount(): Int {
        return if (headViews.size == 0 && footViews.size == 0) {
            dataList.size
        } else if (headViews.size == 0 && footViews.size > 0) {
            dataList.size + footViews.size
        } else if (headViews.size > 0 && footViews.size == 0) {
            dataList.size + headViews.size
        } else {
            dataList.size + headViews.size + footViews.size
        }
    }

    /**
     * Called only for view types above TYPE_HEAD, that is, for data rows.
     */
    abstract fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder

    /**
     * Inflates with the parent so the root gets layout params, but without attaching it, because
     * RecyclerView attaches item views itself.
     */
    fun buildHolderView(viewGroup: ViewGroup, resId: Int): View =
        LayoutInflater.from(viewGroup.context).inflate(resId, viewGroup, false)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {

        // Reverses the encoding of getItemViewType; the header or footer View object itself goes
        // into the holder, so it is never inflated again. Such a holder is not recycled: its view
        // type is the view's index, which a removal gives to the next view.
        return when (viewType) {
            in Int.MIN_VALUE..TYPE_FOOT -> {
                // Adding abs(TYPE_FOOT) to -10001 gives -1, and its abs, 1, indexes footViews.
                val view = footViews[abs(viewType + abs(TYPE_FOOT))]
                HeadOrFootHolder(view).apply { setIsRecyclable(false) }
            }
            in TYPE_FOOT + 1..TYPE_HEAD -> {
                // Adding abs(TYPE_HEAD) to -101 gives -1, so header index 1 is returned.
                val view = headViews[abs(viewType + abs(TYPE_HEAD))]
                HeadOrFootHolder(view).apply { setIsRecyclable(false) }
            }
            else -> {
                getViewHolder(viewGroup, viewType)
            }
        }


    }

    /**
     * Receives the data index, not the adapter position.
     */
    abstract fun onBindMyViewHolder(viewHolder: XViewHolder, data: Data, position: Int)

    override fun onBindViewHolder(viewHolder: XViewHolder, position: Int) {
        // Headers and footers are already complete views, so they get no data, listeners or
        // animation; any data type the subclass returns at or below TYPE_HEAD is skipped here too.
        if (getItemViewType(position) <= TYPE_HEAD) {
            return
        }
        // getItem subtracts the header count itself, so the adapter position is passed unchanged.
        val data = getItem(position)
        // The listeners capture the item and its index at bind time, which is why
        // removeData(position) rebinds the remaining range afterwards.
        viewHolder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(data, getRealPosition(position))
        }
        viewHolder.itemView.setOnLongClickListener {
            onItemLongClickListener?.onItemLongClick(data, getRealPosition(position))
            // Returning true consumes the long press, so no tap is reported after it.
            return@setOnLongClickListener true
        }
        onBindMyViewHolder(viewHolder, data, getRealPosition(position))
        addItemAnimation(viewHolder, getRealPosition(position))


    }

    /**
     * Does nothing unless a resource or an AnimationType has been set.
     */
    private fun addItemAnimation(viewHolder: XViewHolder, position: Int) {
        if (animResId != 0 || animationType != null) {
            if (!alwaysShow) {
                // Without alwaysShow, only rows past the furthest animated index animate, so rows
                // shown again by scrolling back stay still.
                if (position > currentPosition) {
                    currentPosition = position
                    val nowMillis = System.currentTimeMillis().toInt()
                    val anim: Animation? = when {
                        animResId != 0 -> {
                            AnimationUtils.loadAnimation(viewHolder.itemView.context, animResId)
                        }
                        animationType != null -> {
                            AnimationUtils.loadAnimation(viewHolder.itemView.context, animationType!!.resId)
                        }
                        else -> {
                            null
                        }
                    }
                    // Binds within 10 ms of each other are treated as one batch and staggered: the
                    // first bind after a pause starts at once with the counter at 1, the next gets
                    // a 100 ms offset, the one after it 150 ms, and so on.
                    if (nowMillis - this.lastAnimMillis < 10) {
                        this.staggerCount++
                        this.lastAnimMillis = nowMillis
                        // anim is non-null here because the outer check guarantees that animResId
                        // or animationType is set.
                        anim!!.startOffset = (50 * staggerCount).toLong()
                        viewHolder.itemView.startAnimation(anim)
                    } else {
                        staggerCount = 1
                        this.lastAnimMillis = nowMillis
                        viewHolder.itemView.startAnimation(anim)
                    }
                }
            } else {
                // Same stagger as above, but every bind animates whatever currentPosition holds.
                val nowMillis = System.currentTimeMillis().toInt()
                val anim = if (animResId != 0) {
                    AnimationUtils.loadAnimation(viewHolder.itemView.context, animResId)
                } else {
                    // Reached only when animResId is 0, so the outer check guarantees
                    // animationType is set.
                    AnimationUtils.loadAnimation(viewHolder.itemView.context, animationType!!.resId)
                }
                if (nowMillis - this.lastAnimMillis < 10) {
                    this.staggerCount++
                    this.lastAnimMillis = nowMillis
                    anim.startOffset = (50 * staggerCount).toLong()
                    viewHolder.itemView.startAnimation(anim)
                } else {
                    staggerCount = 1
                    this.lastAnimMillis = nowMillis
                    viewHolder.itemView.startAnimation(anim)
                }

            }

        }
    }

    /**
     * 通知item动画显示拥有的position恢复如初
     */
    fun notifyAnimItemPosition() {
        // Call this before loading a new list so its rows animate again from index 0.
        this.currentPosition = -1
    }

    /**
     * Negative for header positions; for footers it gives values at or beyond dataList.size.
     */
    private fun getRealPosition(position: Int): Int {
        return (position - headViews.size)
    }

    /**
     * 头部添加view
     */
    fun addHeadView(view: View) {
        this.headViews.add(view)
        // A full notify is used because adding a header shifts every later position and view type.
        notifyDataSetChanged()
    }

    /**
     * 移除头部view
     */
    fun removeHeadView(view: View) {
        this.headViews.remove(view)
        notifyDataSetChanged()

    }

    /**
     * 移除第几个头部view
     */
    fun removeHeadView(index: Int) {
        // Indices at or past the end are ignored; only the upper bound is checked.
        if (index < headViews.size) {
            this.headViews.removeAt(index)
            notifyDataSetChanged()
        }

    }

    /**
     * 尾部添加view
     */
    fun addFootView(view: View) {
        this.footViews.add(view)
        notifyDataSetChanged()
    }

    /**
     * 移除footView
     */
    fun removeFootView(view: View) {
        this.footViews.remove(view)
        notifyDataSetChanged()
    }

    /**
     * position is the dataList index; the header count is added for the adapter positions given
     * to the notify calls. An out-of-range index throws inside the try and is ignored, leaving the
     * list unchanged.
     */
    fun removeData(position: Int) {

        try {
            dataList.removeAt(position)
            notifyItemRemoved(position + headViews.size)
            // Rebinds the remaining rows so the positions captured by the click listeners and
            // passed to onBindMyViewHolder are current again.
            notifyItemRangeChanged(headViews.size, dataList.size)
        }catch (e:Exception){

        }

    }
    fun removeData(data:MutableList<Data>) {

        // Removes every element equal to any element of data, duplicates included.
        dataList.removeAll(data)
        notifyDataSetChanged()
    }

    /**
     * 移除footView，需要可控的移除footView
     */
    fun removeFootView(index: Int) {
        if (index < footViews.size) {
            this.footViews.removeAt(index)
            notifyDataSetChanged()
        }
    }

    /**
     * 判断是否为headView View
     */
    fun isHeadView(position: Int): Boolean {
        // True exactly for positions 0 until headViews.size.
        if (headViews.isNotEmpty() && position < headViews.size) {
            return true
        }
        return false
    }

    /**
     * 判断是否为footView View
     */
    fun isFootView(position: Int): Boolean {
        // Equivalent to position >= itemCount - footViews.size: with 1 header, 5 items and 2
        // footers, position 6 gives 8 - 7 = 1 < 2 and is a footer, while position 5 gives 2 and is
        // not.
        if (footViews.isNotEmpty() && (headViews.size + dataList.size + footViews.size - (position + 1) < footViews.size)) {
            return true
        }
        return false
    }

    /**
     * In a staggered grid, holders made for headers and footers are set to full span so they
     * stretch across every column.
     */
    override fun onViewAttachedToWindow(holder: XViewHolder) {
        super.onViewAttachedToWindow(holder)
        val lp = holder.itemView.layoutParams
        if (lp != null && lp is StaggeredGridLayoutManager.LayoutParams && holder is HeadOrFootHolder) {
            lp.isFullSpan = true
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        //  让grid的布局layout不同的项，占的空间不一样
        if (recyclerView.layoutManager is GridLayoutManager) {
            // In a grid, headers and footers take a whole row and each data row takes one span,
            // which is what the column math in setGridDivide expects.
            val gridLayoutManager = recyclerView.layoutManager as GridLayoutManager
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (isHeadView(position) || isFootView(position)) {
                        gridLayoutManager.spanCount
                    } else {
                        1
                    }
                }
            }
        } else if (recyclerView.layoutManager is StaggeredGridLayoutManager) {
            // Staggered grids drop the view animation and turn off gap handling, so items are not
            // moved between spans to fill gaps while scrolling.
            recyclerView.animation = null
            val layoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager
            layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE

        }
    }

    /**
     * Adds spacing only when the RecyclerView has no item decoration at all, so a second call, or
     * a call after any other decoration was added, does nothing; layouts other than grid and
     * staggered grid get no spacing.
     */
    fun setGridDivide(recyclerView: RecyclerView, divideDimen: Int) {
        if (recyclerView != null) {
            if (recyclerView.itemDecorationCount > 0) {
            } else {
                if (recyclerView.layoutManager is GridLayoutManager) {
                    recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(
                            outRect: Rect,
                            view: View,
                            parent: RecyclerView,
                            state: RecyclerView.State
                        ) {
                            // Padding is adjusted on every offset query: without footers, a bottom
                            // padding of divideDimen with clipToPadding off gives the gap under
                            // the last row, since items only get a top offset; once a footer
                            // exists, that padding is removed so the footer reaches the bottom.
                            val paddingTop = recyclerView.paddingTop
                            val paddingBottom = recyclerView.paddingBottom

                            val paddingLeft = recyclerView.paddingLeft
                            val paddingRight = recyclerView.paddingRight
                            if (footViews.size > 0) {
                                if (paddingBottom == divideDimen) {
                                    recyclerView.setPadding(paddingLeft, paddingTop, paddingRight, 0)
                                }
                            } else {
                                recyclerView.clipToPadding = false
                                if (paddingBottom == 0) {
                                    recyclerView.setPadding(paddingLeft, paddingTop, paddingRight, divideDimen)
                                }
                            }
                            val layoutManager = recyclerView.layoutManager as GridLayoutManager
                            val spanCount = layoutManager.spanCount
                            val layoutParams = view.layoutParams as RecyclerView.LayoutParams
                            val position = layoutParams.viewAdapterPosition

                            when {
                                isFootView(position) -> {
                                    // 第一个尾部view，顶部显示分割线
                                    if (headViews.size + dataList.size + footViews.size - position == footViews.size) {
                                        // The difference equals footViews.size only for the first
                                        // footer, so only it gets a top gap separating it from the
                                        // data.
                                        outRect.set(0, divideDimen, 0, 0)
                                    }
                                }
                                isHeadView(position) -> {
                                }
                                else -> {   //  grid 网格线的显示
                                    // The column is taken as getRealPosition % spanCount, which
                                    // assumes every data row takes one span and rows start at
                                    // column 0. Left and right insets are split so every column
                                    // loses the same width while inner gaps stay divideDimen: with
                                    // divideDimen 30 and 3 spans, the columns get 30/10, 20/20 and
                                    // 10/30, each 40 in total, and neighbours add up to 30.
                                    // Integer division rounds down when divideDimen is not a
                                    // multiple of the span count.
                                    if (spanCount == 1) {
                                        outRect.set(divideDimen, divideDimen, divideDimen, 0)
                                    } else if (spanCount == 2) {
                                        if (getRealPosition(position) % 2 == 0) {

                                            outRect.set(divideDimen, divideDimen, divideDimen / 2, 0)
                                        } else {

                                            outRect.set(divideDimen / 2, divideDimen, divideDimen, 0)

                                        }
                                    } else if (spanCount == 3) {
                                        if (getRealPosition(position) % 3 == 0) {
                                            outRect.set(divideDimen, divideDimen, divideDimen / 3, 0)
                                        } else if (getRealPosition(position) % 3 == 1) {
                                            outRect.set(divideDimen * 2 / 3, divideDimen, divideDimen * 2 / 3, 0)
                                        } else {
                                            outRect.set(divideDimen / 3, divideDimen, divideDimen, 0)

                                        }
                                    } else if (spanCount == 4) {
                                        if (getRealPosition(position) % 4 == 0) {
                                            outRect.set(divideDimen, divideDimen, divideDimen / 4, 0)
                                        } else if (getRealPosition(position) % 4 == 1) {
                                            outRect.set(divideDimen * 3 / 4, divideDimen, divideDimen / 2, 0)
                                        } else if (getRealPosition(position) % 4 == 2) {
                                            outRect.set(divideDimen / 2, divideDimen, divideDimen * 3 / 4, 0)
                                        } else {
                                            outRect.set(divideDimen / 4, divideDimen, divideDimen, 0)
                                        }
                                    } else if (spanCount == 5) {
                                        if (getRealPosition(position) % 5 == 0) {
                                            outRect.set(divideDimen, divideDimen, divideDimen / 5, 0)
                                        } else if (getRealPosition(position) % 5 == 1) {
                                            outRect.set(divideDimen * 4 / 5, divideDimen, divideDimen * 2 / 5, 0)
                                        } else if (getRealPosition(position) % 5 == 2) {
                                            outRect.set(divideDimen * 3 / 5, divideDimen, divideDimen * 3 / 5, 0)
                                        } else if (getRealPosition(position) % 5 == 3) {
                                            outRect.set(divideDimen * 2 / 5, divideDimen, divideDimen * 4 / 5, 0)
                                        } else {
                                            outRect.set(divideDimen / 5, divideDimen, divideDimen, 0)
                                        }

                                    } else {
                                        // Above five spans, every item gets divideDimen on both
                                        // sides, so the gaps between columns are twice
                                        // divideDimen.
                                        outRect.set(divideDimen, divideDimen, divideDimen, 0)
                                    }
                                }
                            }
                        }
                    })
                } else if (recyclerView.layoutManager is StaggeredGridLayoutManager) {
                    recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {

                        override fun getItemOffsets(
                            outRect: Rect,
                            view: View,
                            parent: RecyclerView,
                            state: RecyclerView.State
                        ) {
                            val paddingTop = recyclerView.paddingTop
                            val paddingBottom = recyclerView.paddingBottom
                            val paddingLeft = recyclerView.paddingLeft
                            val paddingRight = recyclerView.paddingRight

                            if (footViews.size > 0) {
                                if (paddingBottom == divideDimen) {
                                    recyclerView.setPadding(paddingLeft, paddingTop, paddingRight, 0)
                                }
                            } else {
                                recyclerView.clipToPadding = false
                                if (paddingBottom == 0) {
                                    recyclerView.setPadding(paddingLeft, paddingTop, paddingRight, divideDimen)
                                }
                            }
                            val layoutParams = view.layoutParams as RecyclerView.LayoutParams
                            val position = layoutParams.viewAdapterPosition
                            when {
                                isFootView(position) -> {
                                    // 第一个尾部view，顶部显示分割线
                                    if (headViews.size + dataList.size + footViews.size - position == footViews.size) {
                                        outRect.set(0, divideDimen, 0, 0)
                                    }
                                }
                                isHeadView(position) -> {
                                }
                                else -> {   //  瀑布流视图的分割线的显示
                                    // Every staggered item gets half of divideDimen on each side,
                                    // so the gaps between columns are divideDimen and the outer
                                    // edges get half of it.
                                    outRect.set(divideDimen / 2, divideDimen, divideDimen / 2, 0)
                                }
                            }
                        }
                    })
                }
            }

        }

    }

    /**
     * Sets the type but leaves animResId and alwaysShow as they were, so a nonzero animResId still
     * wins.
     */
    fun showItemAnim(animationType: AnimationType) {
        this.animationType = animationType
    }

    /**
     * alwaysShow true为上下滑动总是显示
     */
    fun showItemAnim(animationType: AnimationType, alwaysShow: Boolean) {
        this.animationType = animationType
        this.alwaysShow = alwaysShow
    }

    /**
     * A nonzero resource overrides any animationType on later binds.
     */
    fun showItemAnim(animResId: Int) {
        this.animResId = animResId
    }

    /**
     * alwaysShow true为上下滑动总是显示
     */
    fun showItemAnim(animResId: Int, alwaysShow: Boolean) {
        this.animResId = animResId
        this.alwaysShow = alwaysShow
    }

    /**
     * Precondition: position must be a data position; a header position gives a negative index and
     * the list access throws.
     */
    fun getItem(position: Int) = dataList[getRealPosition(position)]

    fun setOnItemClickListener(itemClickListener: OnItemClickListener<Data>) {
        this.onItemClickListener = itemClickListener
    }

    fun setOnLongClickListener(longClickListener: OnItemLongClickListener<Data>) {
        this.onItemLongClickListener = longClickListener
    }

    /**
     * Keeps the given list itself (a read-only list is copied), so later changes made through data
     * appear in the adapter after the next notify.
     */
    fun refresh(data: List<Data>) {
        this.dataList = data as? MutableList<Data> ?: data.toMutableList()
        notifyDataSetChanged()
    }

    fun append(data: MutableList<Data>) {
        // The whole data set is invalidated even though only the tail changed.
        this.dataList.addAll(data)
        notifyDataSetChanged()
    }
    fun append(data: Data) {
        this.dataList.add(data)
        notifyDataSetChanged()
    }

    /**
     * The default gives each data index its own view type, so the subclass sees a different
     * viewType for every row; an override must return values above TYPE_HEAD, or the row is
     * treated as a header or footer.
     */
    open fun getMyViewType(position: Int): Int {
        return position
    }

    /**
     * Returns the live list; changes made to it reach the screen only after a notify call.
     */
    val data: MutableList<Data> get() = dataList
}
