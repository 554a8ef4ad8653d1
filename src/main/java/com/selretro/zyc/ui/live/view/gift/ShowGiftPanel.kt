/*
 * Panel that loads the gift list from the server and shows it in a paged grid, or an empty label
 * when the list is empty or the request fails. bindView wires the recharge button and starts the
 * request, tied to the panel's lifecycle. On success it builds a GiftAdapter whose tap and
 * long-press handlers fill the sender fields on a Gift and pass it to the OnViewClickListener.
 * That listener is set through setOnViewClickListener, and every callback reaches it through a
 * null-safe call, so without it taps do nothing.
 */
package com.selretro.zyc.ui.live.view.gift

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.config.Config.Http
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.ui.live.base.BasePanel

class ShowGiftPanel : BasePanel() {
    private var mGiftAdapter: GiftAdapter? = null
    private var mViewPager: GridViewPager? = null
    private var giftEmpty: TextView? = null
    override fun initView(): Int = R.layout.gift_dialog_view

    override fun bindView(rootView: View) {
        mViewPager = rootView.findViewById(R.id.mViewPager)
        giftEmpty = rootView.findViewById(R.id.giftEmpty)
        // Recharge is reported only when a listener is set, but the panel is dismissed in either
        // case.
        rootView.findViewById<TextView>(R.id.give).setOnClickListener { view ->
            if (onViewClickListener != null) {
                onViewClickListener!!.recharge()
            }
            dismissAllowingStateLoss()
        }
        // The subscription is bound to the panel's lifecycle, so results that arrive after the
        // panel is gone are not delivered to these views.
        Http.dataApi.getGifts()
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseListResult<Gift>>() {
                    override fun onSuccess(data: BaseListResult<Gift>) {
                        if (data.data.isEmpty()) {
                            giftEmpty?.visibility = View.VISIBLE
                            mViewPager?.visibility = View.GONE
                        } else {
                            giftEmpty?.visibility = View.GONE
                            mViewPager?.visibility = View.VISIBLE
                            // A new adapter is built on each successful load and replaces the one
                            // held before.
                            mGiftAdapter = GiftAdapter(data.data)
                            mViewPager?.setGVPAdapter(mGiftAdapter)
                            // The tapped Gift is changed in place, so the adapter's own item keeps
                            // num 1 and the current user's name, icon and id after it is sent.
                            mGiftAdapter?.setOnItemClickListener { view, _, data ->
                                data.num = 1
                                data.userName = Config.chatImName
                                data.userIcon = Config.SP.get("headUrl", "") as String
                                data.userId = Config.SP.get("user_Id", "") as String
                                onViewClickListener?.click(data)
                            }

                            // A long press opens BatchGiftView for the item, and the gift it
                            // reports back is forwarded to the click listener.
                            mGiftAdapter?.setOnItemLongClickListener { view, position, data ->
                                var batchGiftView = BatchGiftView(rootView.context)
                                batchGiftView.show(data, object : ISimpleCallback<Gift> {
                                    override fun result(giftData: Gift) {
                                        data.userName = Config.chatImName
                                        data.userIcon = Config.SP.get("headUrl", "") as String
                                        data.userId = Config.SP.get("user_Id", "") as String
                                        onViewClickListener?.click(giftData)
                                    }
                                })
                                // Returning true marks the long press as handled.
                                return@setOnItemLongClickListener true
                            }
                        }
                    }

                    // A failed request shows the same empty state as an empty list.
                    override fun onFail(error: NetError) {
                        super.onFail(error)
                        giftEmpty?.visibility = View.VISIBLE
                        mViewPager?.visibility = View.GONE
                    }
                })
    }

    interface OnViewClickListener {
        /**
         * 礼物点击
         */
        fun click(gift: Gift)

        /**
         * 充值
         */
        fun recharge()
    }

    /**
     * This stays null until setOnViewClickListener is called.
     */
    private var onViewClickListener: OnViewClickListener? = null
    fun setOnViewClickListener(onViewClickListener: OnViewClickListener?): ShowGiftPanel {
        this.onViewClickListener = onViewClickListener
        return this
    }

    companion object {
        /**
         * The panel is created with an empty Bundle as its arguments.
         */
        fun newInstance(): ShowGiftPanel {
            val v = ShowGiftPanel()
            val args = Bundle()
            v.arguments = args
            return v
        }
    }
}
