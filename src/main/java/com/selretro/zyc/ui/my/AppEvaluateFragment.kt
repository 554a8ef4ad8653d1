/*
 * Lets the user type feedback and send it to the server through commitFeedback. submit reads the
 * text field, checks it, shows a loading state and sends the request tied to the fragment's
 * lifecycle. A result marked successful closes the fragment. The title, hint and back and upload
 * buttons are set up in initView.
 */
package com.selretro.zyc.ui.my

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.other.RegularUtils
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.selretro.zyc.R
import com.selretro.zyc.config.API
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.tools.isNull

class AppEvaluateFragment : CommonFragment() {

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvTitle).text = "反馈与建议"

        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }
        requireView().findViewById<Button>(R.id.btnUpload).setOnClickListener {
            submit()
        }
        requireView().findViewById<EditText>(R.id.tvRemark).hint = "请留下你的意见或反馈"
    }

    private fun submit() {
        val remark =
            RegularUtils.replaceBlank(requireView().findViewById<EditText>(R.id.tvRemark).text.toString())
        // Stops before any request when isNull returns true for the cleaned text, handing it the
        // prompt to show.
        if (remark.isNull("请留下你的意见或反馈后提交")) return
        showLoading("")
        val api: API = Config.Http.dataApi
        @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
        val params = Config.Http.buildParams()
        params["contentFeedback"] = remark
        // The request always carries feedbackImg, set empty, alongside the text.
        params["feedbackImg"] = ""
        // bindToLifecycle ties the subscription to this fragment's lifecycle, so results are not
        // handled after it is torn down.
        api.commitFeedback(params)
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseResult>() {
                override fun onSuccess(data: BaseResult) {
                    hideLoading()
                    toast(data.msg)
                    // Loading is hidden on both success and failure. Only a successful result pops
                    // the fragment; otherwise its message is toasted and the text stays for
                    // another try.
                    if (data.isSuccess) {
                        pop()
                    }
                }

                override fun onFail(error: NetError) {
                    super.onFail(error)
                    hideLoading()
                }
            })
    }


    override fun bindEvent() {
    }

    override fun contentViewId() = R.layout.order_evaluate_fragment

    override fun initData() {

    }
}
