/*
 * Lets the user write a text evaluation for one order and submit it. The id arrives through the
 * arguments Bundle set by newInstance and is read in initData. The upload button calls submit,
 * which cleans the text, refuses an empty one and sends it. On success it posts an OrderEvent for
 * the order and pops back to OrderManagerFragment.
 */
package com.selretro.zyc.ui.order

import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.other.RegularUtils
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.tools.isNull

class OrderEvaluateFragment : CommonFragment() {
    private var orderId = ""

    companion object {
        fun newInstance(orderId: String): OrderEvaluateFragment {
            val fragment = OrderEvaluateFragment()
            val args = Bundle()
            args.putString("orderId", orderId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun contentViewId() = R.layout.order_evaluate_fragment

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvTitle).text = "订单评价"
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                pop()
            }
        })
        requireView().findViewById<Button>(R.id.btnUpload).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                submit()
            }

        })
    }

    override fun bindEvent() {

    }

    override fun initData() {
        // submit relies on this having run; a missing argument gives an empty id.
        orderId = arguments?.getString("orderId") ?: ""
    }

    private fun submit() {
        val content = requireView().findViewById<EditText>(R.id.tvRemark).text.toString()
        // The text goes through RegularUtils.replaceBlank before the check, so the text that is
        // checked and sent is the cleaned one.
        val remark = RegularUtils.replaceBlank(content)
        // isNull receives the message to show, and when it returns true no request is made.
        if (remark.isNull("请填写评价后提交")) {
            return
        }
        showLoading("")
        Config.Http.dataApi.orderEvaluate(Config.Http.buildParams().apply {
            put("orderId", orderId)
            put("commentImg", "")
            put("commentContent", remark)
        }).compose(bindToLifecycle()).compose(RxUtils.applySchedulers()).subscribe(object : XSubscriber<BaseResult>() {
            override fun onSuccess(data: BaseResult) {
                hideLoading()
                // msg is toasted on both outcomes; on failure the screen stays open so the user
                // can edit and retry.
                toast(data.msg)
                if (data.isSuccess) {
                    BusProvider.getBus().post(OrderEvent(orderId))
                    popTo(OrderManagerFragment::class.java, false)
                }
            }

            override fun onFail(error: NetError) {
                super.onFail(error)
                hideLoading()
            }
        })
    }
}
