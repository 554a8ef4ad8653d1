/*
 * Binds Demand items into home_demand_adapter rows and uses empty_view when there are none. It
 * registers the call, like and comment buttons as child click targets, so the hosting fragment's
 * child click listener decides what they do. Each bound row gets a fresh nested ImageAdapter for
 * the demand's image URLs. Tapping an image opens PreviewActivity with the row title and that URL.
 */
package com.selretro.zyc.ui.home.demand

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.ui.recycle.adapter.CommonLoadMoreAdapter
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.content.Intent
import android.text.TextUtils
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.bean.Demand
import com.selretro.zyc.ui.home.PreviewActivity

class HomeDemandAdapter :
    CommonLoadMoreAdapter<Demand>(R.layout.home_demand_adapter, R.layout.empty_view) {
    init {
        // These are the only child views whose clicks are sent to setOnItemChildClickListener.
        addChildClickViewIds(R.id.btnCall, R.id.btnZan, R.id.btnShare)
    }

    override fun onBindMyViewHolder(holder: CommonViewHolder, item: Demand, position: Int) {
        val view = holder.getView<RecyclerView>(R.id.imagesView)
        // A new nested adapter is created on every bind, replacing whatever a recycled row held.
        val adapter = ImageAdapter()
        val title = item.purchaseName ?: ""
        view?.adapter = adapter
        // Null imgs become an empty list, so the image strip shows nothing.
        adapter.refresh(item.imgs ?: ArrayList())

        adapter.setOnItemClickListener(object : XBaseAdapter.OnItemClickListener<String> { override fun onItemClick(item: String, position: Int) {
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed even if the view's context is not an
            // Activity.
            view!!.context.startActivity(Intent(view.context, PreviewActivity::class.java).apply {
                putExtra("title", title)
                putExtra("fileUrl", item)
            }.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } })

        // A missing user or icon passes an empty string to the circular loader.
        ILFactory.getLoader().loadCircle(
            item.user?.userIcon ?: "",
            holder.getView(R.id.iconView),
            Config.headOp
        )

        holder
            .setText(
                R.id.tvNickName,
                if (TextUtils.isEmpty(item.user?.userRealName))
                    item.user?.userName ?: ""
                else
                    item.user?.userRealName ?: ""
            )
            .setText(R.id.tvReadNum, "阅读 ${item.browseNum}")
            .setText(R.id.tvDemandMsg, item.purchaseContactValue ?: "")
            .setVisible(R.id.btnZanNum, item.likeNum > 0)
            .setVisible(R.id.commonsNum, item.commentsNum > 0)
            .setText(R.id.btnZanNum, item.likeNum.toString())
            .setText(R.id.commonsNum, item.commentsNum.toString())
            .setText(R.id.tvDate, item.createTime ?: "")
            .setText(R.id.title, title)
    }

    private class ImageAdapter : XBaseAdapter<String>() {
        override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
            return XViewHolder(buildHolderView(viewGroup, R.layout.demaned_image_adapter))
        }

        /**
         * Loads each image URL into the cell with rounded corners, using the shared imageOp
         * options.
         */
        override fun onBindMyViewHolder(viewHolder: XViewHolder, data: String, position: Int) {
            ILFactory.getLoader()
                .loadCorner(
                    data,
                    viewHolder.getView(R.id.iconView),
                    5,
                    Config.imageOp
                )
        }
    }
}
