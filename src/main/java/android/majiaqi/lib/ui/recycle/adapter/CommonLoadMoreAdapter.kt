/*
 * BaseQuickAdapter base with LoadMoreModule mixed in, binding rows through CommonViewHolder.
 * convert passes each item and the holder's layout position to the subclass's onBindMyViewHolder.
 * Both refresh overloads replace the whole list and then show or remove an empty view based on the
 * new list. append only adds data and leaves the empty view alone.
 */
package android.majiaqi.lib.ui.recycle.adapter

import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import android.view.View
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule

abstract class CommonLoadMoreAdapter<Data>: BaseQuickAdapter<Data, CommonViewHolder>, LoadMoreModule {

    /**
     * Empty-view layout id, where 0 means none. With 0, refresh(data) never adds or removes an
     * empty view.
     */
    private var mEmptyView = 0;

    constructor(@LayoutRes layout: Int) : super(layout, ArrayList())

    /**
     * 添加底部空数据的填充
     */
    constructor(@LayoutRes layout: Int, @LayoutRes emptyView: Int) : this(layout){
        mEmptyView = emptyView
    }

    override fun convert(holder: CommonViewHolder, item: Data) {
        onBindMyViewHolder(holder, item, holder.layoutPosition)
    }

    /**
     * 设置当前列表 - 自行判断是否添加底部空数据的填充
     */
    fun refresh(data: List<Data>){
        setList(data)
        if (mEmptyView > 0) {
            if (data.isEmpty()) setEmptyView(mEmptyView)
            else removeEmptyView()
        }
    }

    /**
     * 设置当前列表 - 自行判断是否添加底部空数据的填充
     */
    fun refresh(data: List<Data>, emptyView: View){
        setList(data)
        // This overload always manages the empty view with the given View, whatever mEmptyView
        // holds.
        if (data.isEmpty()) setEmptyView(emptyView)
        else removeEmptyView()
    }

    /**
     * 追加一组数据
     */
    fun append(data: List<Data>){
        addData(data)
    }

    /**
     * 追加一条数据
     */
    fun append(data: Data){
        addData(data)
    }

    abstract fun onBindMyViewHolder(holder: CommonViewHolder, item: Data, position: Int)

}
