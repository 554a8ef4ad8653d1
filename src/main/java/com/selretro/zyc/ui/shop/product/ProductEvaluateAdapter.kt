/*
 * Binds product evaluation items to rows inflated from product_evaluate_adapter, with each row
 * showing a circular user icon, the user name, the creation time and the comment text.
 */
package com.selretro.zyc.ui.shop.product

import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup
import android.widget.ImageView

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.bean.ProductEvaluate

class ProductEvaluateAdapter : XBaseAdapter<ProductEvaluate>() {

    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.product_evaluate_adapter))
    }

    override fun onBindMyViewHolder(holder: XViewHolder, data: ProductEvaluate, position: Int) {
        // Null fields fall back to empty strings, so the image loader and the text views get a
        // non-null value, and Config.headOp is passed as the load option for the icon.
        ILFactory.getLoader().loadCircle(data.userIcon ?: "", holder.getView<ImageView>(R.id.userIconIv), Config.headOp)
        holder.setText(R.id.userNameV, data.userName ?: "").setText(R.id.createTimeV, data.createTime ?: "").setText(R.id.contentV, data.commentContent ?: "")
    }
}
