/*
 * RecyclerView adapter that inflates one layout for every row and leaves binding to the subclass's
 * convert. Rows live in a mutable list the adapter holds by reference. updateData swaps that list,
 * the append methods add to it, and each change calls notifyDataSetChanged so every row rebinds.
 * Binding also wires click and long-click to optional listeners.
 */
package android.majiaqi.lib.ui.recycle.adapter

import android.content.Context
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class MJBaseAdapter<T> : RecyclerView.Adapter<XViewHolder> {

    /**
     * 上下文
     */
    private var mContext: Context

    /**
     * 数据源
     */
    private var mData: MutableList<T>

    /**
     * 布局
     */
    private var mLayoutId: Int = 0

    /**
     * 条目点击的接口
     */
    private var mItemClickListener: OnItemClickListener? = null

    /**
     * 长按条目点击接口
     */
    private var mLongItemClickListener: OnLongItemClickListener? = null

    /**
     * 构造器
     *
     * @param mContext
     * @param mLayoutId
     */
    constructor(mContext: Context, mLayoutId: Int) {
        this.mContext = mContext;
        // Starts with an empty list so appendData and appendItem work before any updateData call.
        mData = ArrayList()
        this.mLayoutId = mLayoutId;
    }

    /**
     * 构造器
     *
     * @param mContext
     * @param mDatas
     * @param mLayoutId
     */
    constructor(mContext: Context, mDatas: MutableList<T> , mLayoutId: Int) {
        this.mContext = mContext
        // The caller's list is stored, not copied, so later appends also change the caller's list.
        this.mData = mDatas
        this.mLayoutId = mLayoutId
    }

    /**
     * 条目点击回调
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * 条目长按回调
     */
    interface OnLongItemClickListener {
        fun onLongItemClick(view: View, position: Int)
    }

    /**
     * 刷新数据
     */
    fun updateData(data: MutableList<T>) {
        // Only the reference is replaced; later appends mutate the list passed here.
        mData = data
        notifyDataSetChanged();
    }

    /**
     * 刷新数据
     */
    fun appendData(data: List<T>) {
        mData.addAll(data)
        notifyDataSetChanged();
    }

    /**
     * 添加一条数据
     */
    fun appendItem(data: T) {
        mData.add(data)
        notifyDataSetChanged();
    }

    fun getItem(position: Int): T {
        return mData[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): XViewHolder {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        val view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        return XViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * @param holder
     * @param position
     *
     * 调用具体的实现类的方法
     */
    override fun onBindViewHolder(holder: XViewHolder, position: Int) {
        convert(mContext, holder, mData[position], position)
        // 点击事件
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // With no listener set, the click is ignored.
                mItemClickListener?.onItemClick(v, position);
            }
        })
        // 长按点击事件
        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                mLongItemClickListener?.onLongItemClick(v, position)
                // Returning true consumes the long press even when no listener is set, so no
                // ordinary click follows it.
                return true;
            }
        })
    }

    // ViewHolder的适配
    protected abstract fun convert(mContext: Context, holder: XViewHolder, data: T, position: Int)

    /**
     * 设置条目点击事件
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        mItemClickListener = listener
    }

    /**
     * 设置条目长按条目事件
     */
    fun setOnLongItemClickListener(listener: OnLongItemClickListener) {
        mLongItemClickListener = listener
    }

    /**
     * Returns the live backing list, so changes made through it bypass notifyDataSetChanged.
     */
    fun getData(): List<T> {
        return mData
    }

}
