/*
 * Panel that fetches the gold list from the server and shows it in a three-column grid through
 * LiveGoldAdapter. bindView sets up the grid and starts the request, bound to the panel's
 * lifecycle. The request then shows either the list or, when the result is empty or the call
 * fails, an empty label. Tapping an entry hands its Gold to the listener set with
 * setOnViewClickListener and then closes the panel.
 */
package com.selretro.zyc.ui.live.view.gold

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selretro.zyc.R
import com.selretro.zyc.config.Config.Http
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.ui.live.base.BasePanel

class LiveGoldPanel : BasePanel() {
    private var dataView: RecyclerView? = null
    private var goldAdapter: LiveGoldAdapter? = null
    private var giftEmpty: TextView? = null

    companion object {
        fun newInstance() = LiveGoldPanel().apply {
            // The panel gets an empty Bundle as its arguments, with no values put into it.
            arguments = Bundle()

        }
    }

    override fun initView() = R.layout.live_gold_dialog_view

    override fun bindView(rootView: View) {
        dataView = rootView.findViewById(R.id.dataView)
        // Three columns, so for example seven entries fill two full rows and one more row holding
        // a single entry.
        dataView?.layoutManager = GridLayoutManager(rootView.context, 3)
        giftEmpty = rootView.findViewById(R.id.giftEmpty)
        Http.dataApi.getGolds()
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseListResult<Gold>>() {
                    override fun onSuccess(data: BaseListResult<Gold>) {
                        if (data.data.isEmpty()) {
                            giftEmpty?.visibility = View.VISIBLE
                            dataView?.visibility = View.GONE
                        } else {
                            giftEmpty?.visibility = View.GONE
                            dataView?.visibility = View.VISIBLE
                            goldAdapter = LiveGoldAdapter(data.data)
                            dataView?.adapter = goldAdapter
                            // The item is looked up by position from the adapter passed to the
                            // callback and cast back to Gold.
                            goldAdapter?.setOnItemClickListener { adapter, _, position ->
                                val gold = adapter.getItem(position) as Gold
                                onViewClickListener?.click(gold)
                                // The listener runs before dismiss, so the panel is still showing
                                // while it handles the chosen Gold.
                                dismiss()
                            }

                        }
                    }

                    // A network failure looks the same to the user as an empty list: the label
                    // shows and the grid hides.
                    override fun onFail(error: NetError) {
                        super.onFail(error)
                        giftEmpty?.visibility = View.VISIBLE
                        dataView?.visibility = View.GONE
                    }
                })
    }


    /**
     * This stays null until setOnViewClickListener is called, and taps then only close the panel.
     */
    private var onViewClickListener: OnViewClickListener? = null
    fun setOnViewClickListener(onViewClickListener: OnViewClickListener?): LiveGoldPanel {
        this.onViewClickListener = onViewClickListener
        return this
    }

    interface OnViewClickListener {
        fun click(gold: Gold)
    }
}
