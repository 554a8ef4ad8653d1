/*
 * Shows a bottom-anchored dialog that lists the comments on one purchase and lets the user post a
 * new one. show stores the purchase id and the callback, puts up a loading indicator and requests
 * the comment list, whose reply replaces the contents of the adapter built in reader. Posting
 * sends the same id with the typed text, and a successful reply clears the input, requests the
 * list again and hands the server's word count to the callback. The adapter draws each comment as
 * the user name in the theme color followed by the text in the text color.
 */
package com.selretro.zyc.ui.home.demand

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.other.ToastHelper
import android.majiaqi.lib.ui.recycle.adapter.CommonLoadMoreAdapter
import android.majiaqi.lib.ui.recycle.holder.CommonViewHolder
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.selretro.zyc.R
import com.selretro.zyc.base.BaseDialog
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.bean.DemandEvaluate
import com.selretro.zyc.result.bean.EvaluateResult

class DemandEvaluatePanel(context: Context) : BaseDialog(context) {

    /**
     * Assigned in reader; the success handler of queryData calls refresh on it, so reader must
     * have run before the first reply arrives.
     */
    private lateinit var adapter: DemandEvaluateAdapter
    private lateinit var id: String
    /**
     * Assigned only when a fetch succeeds, so reading it before that throws, as with any unset
     * lateinit.
     */
    private lateinit var evaluates: List<DemandEvaluate>
    /**
     * Called only after a post succeeds, with the word count from that reply.
     */
    private lateinit var callback: ISimpleCallback<Int>

    /**
     * id and callback are assigned before queryData runs because the request, and any later
     * sendMsg, read them, and an unset lateinit would throw.
     */
    fun show(id: String, callback: ISimpleCallback<Int>) {
        this.id = id
        this.callback = callback
        showLoading("")
        queryData()
        show()
    }

    private fun queryData() {
        Config.Http.dataApi
            .getPurchasesCommont(Config.Http.buildParams().apply {
                put("purchaseId", id)
            })
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseListResult<DemandEvaluate>>() {

                override fun onSuccess(data: BaseListResult<DemandEvaluate>) {
                    evaluates = data.data
                    adapter.refresh(evaluates)
                    hideLoading()

                }

                // On failure only the loading indicator is cleared; the list keeps whatever it
                // showed before.
                override fun onFail(error: NetError) {
                    super.onFail(error)
                    hideLoading()
                }
            })
    }

    override fun reader(context: Context, view: View) {
        val window = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        window.setBackgroundDrawable(ColorDrawable(0x00000000))
        window.isOutsideTouchable = true
        window.isTouchable = true

        findViewById<TextView>(R.id.btnUpload).setOnClickListener {
            sendMsg()
        }
        // One adapter lives for the whole dialog; each later fetch replaces its items instead of
        // adding to them.
        adapter = DemandEvaluateAdapter()
        findViewById<RecyclerView>(R.id.dataView).adapter = adapter
    }

    /**
     * Runs on construction: the dialog window fills the width, wraps its height, sits at the
     * bottom and uses the picker animation.
     */
    init {
        window?.setWindowAnimations(R.style.picker_dialog_anim)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
    }

    override fun getView(): Int {
        return R.layout.demand_evaluate_panel_view
    }

    private fun sendMsg() {
        val content = findViewById<EditText>(R.id.evContent).text.toString()
        // isEmpty rejects only zero-length text, so input made only of spaces is still posted.
        if (content.isEmpty()) {
            return
        }
        Config.Http.dataApi
            .savePurchaseWord(Config.Http.buildParams().apply {
                put("purchaseId", id)
                put("content", content)
            })
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<EvaluateResult>() {

                override fun onSuccess(data: EvaluateResult) {
                    // The server message is toasted whatever the outcome; only a successful reply
                    // clears the input, reloads the list and reports the count.
                    ToastHelper.DEFAULT.show(data.msg)
                    if (data.isSuccess()) {
                        findViewById<EditText>(R.id.evContent).setText("")
                        // The new comment appears by fetching the whole list again, not by adding
                        // it locally.
                        queryData()
                        callback.result(data.wordNum)
                    }
                }
            })
    }

    /**
     * Binds each comment into one TextView, with a colored name prefix joined to the comment text.
     */
    private class DemandEvaluateAdapter :
        CommonLoadMoreAdapter<DemandEvaluate>(R.layout.demand_evaluate_adapter_view, R.layout.empty_view) {
        override fun onBindMyViewHolder(holder: CommonViewHolder, item: DemandEvaluate, position: Int) {
            val content = holder.getView<TextView>(R.id.tvContent)
            val sb = SpannableStringBuilder()

            // The span covers the whole prefix, name plus the full-width colon; for a name "ab"
            // the string "ab：" has length 3, so the span runs from 0 to 3.
            val n = SpannableString("${item.getUserName()}：")
            n.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.themeColor
                    )
                ), 0, n.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            sb.append(n)

            val m = SpannableString("${item.content}")
            m.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.textColor
                    )
                ), 0, m.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            sb.append(m)
            content.text = sb
        }
    }

}
