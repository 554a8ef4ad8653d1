/*
 * Creates banner holders for product images from banner_adapter_view with the black colour
 * resource, a new holder on every call.
 */
package com.selretro.zyc.ui.shop.product

import com.selretro.zyc.R
import com.selretro.zyc.weiget.BannerViewHolder
import com.zhouwei.mzbanner.holder.MZHolderCreator
import com.zhouwei.mzbanner.holder.MZViewHolder

internal object ProductBannerHolderCreator : MZHolderCreator<MZViewHolder<*>> {

    override fun createViewHolder(): BannerViewHolder {
        return BannerViewHolder(R.layout.banner_adapter_view, R.color.black)
    }
}
