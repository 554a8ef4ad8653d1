/*
 * Shows a merchant's statistics for a range of months, from a start month to an end month.
 * initView sets both ends to the current month and wires up the labels, the picker and the reset
 * button, and initData runs the first query. One lazily built picker serves both labels. timeType,
 * set by the label that was tapped, decides whether a selection goes to startTime or endTime, and
 * every change reloads the data. queryData sends the merchant id and both months, then writes four
 * returned values into text views, using "0" for anything absent.
 */
package com.selretro.zyc.ui.my.business

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseTResult

import java.util.Date

class StatisticsFragment: CommonFragment() {
    // 0 = the picker sets the start month, 1 = the end month
    var timeType = 0
    /**
     * Both ends hold month strings in the pattern held by format and go into the query parameters
     * unchanged.
     */
    var startTime = ""
    var endTime = ""

    private var format = "yyyy-MM"
    /**
     * Built on first show and then reused, so the callback reads timeType when a date is picked;
     * the click handlers must set timeType before calling show().
     */
    private val timePicker by lazy {
        TimePickerBuilder(context, object :OnTimeSelectListener{
            override fun onTimeSelect(date: Date, view: View?) {
                if (timeType == 0) {
                    startTime = Kits.XDate.getTime(date, format)
                    this@StatisticsFragment.view!!.findViewById<TextView>(R.id.startTimeView).text = startTime
                } else {
                    endTime = Kits.XDate.getTime(date, format)
                    this@StatisticsFragment.view!!.findViewById<TextView>(R.id.endTimeView).text = endTime
                }
                // Each confirmed selection reloads at once, using the other end of the range as it
                // currently stands.
                queryData()
            }
        })
            .setType(booleanArrayOf(true, true, false, false, false, false))
            .setCancelText("取消")
            .setSubmitText("确定")
            .setTitleText("请选择查询月份")
            .setOutSideCancelable(false)
            .isCyclic(true)
            .setTitleColor(ContextCompat.getColor(context!!, R.color.themeColor))
            .setSubmitColor(ContextCompat.getColor(context!!, R.color.themeColor))
            .setCancelColor(ContextCompat.getColor(context!!, R.color.themeColor))
            .setTitleBgColor(ContextCompat.getColor(context!!, R.color.baseBackground))
            .setBgColor(-0x1)
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false)
            .isDialog(false)
            .build()
    }

    override fun contentViewId(): Int = R.layout.statistics_fragment

    override fun initView(savedInstanceState: Bundle?) {
        // Both ends start at the current month, so the first query from initData covers only this
        // month.
        startTime = Kits.XDate.getCurDateStr(format) ?: ""
        endTime = Kits.XDate.getCurDateStr(format) ?: ""
        view!!.findViewById<TextView>(R.id.startTimeView).text = startTime
        view!!.findViewById<TextView>(R.id.endTimeView).text = endTime

        view!!.findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }
        // Reset puts back the same one-month range as initView and reloads.
        view!!.findViewById<TextView>(R.id.resetTimeView).setOnClickListener {
            startTime = Kits.XDate.getCurDateStr(format) ?: ""
            endTime = Kits.XDate.getCurDateStr(format) ?: ""

            view!!.findViewById<TextView>(R.id.startTimeView).text = startTime
            view!!.findViewById<TextView>(R.id.endTimeView).text = endTime

            queryData()
        }

        // This label is filled once here and does not follow range changes made with the picker.
        view!!.findViewById<TextView>(R.id.month).text = Kits.XDate.getMonth(Date()).toString()

        view!!.findViewById<TextView>(R.id.startTimeView).setOnClickListener {
            timeType = 0
            timePicker.show()
        }
        view!!.findViewById<TextView>(R.id.endTimeView).setOnClickListener {
            timeType = 1
            timePicker.show()
        }
    }

    override fun initData() {
        queryData()
    }

    fun queryData() {
        // Every path out of the request clears this spinner: hideLoading is called in both
        // onSuccess and onError.
        showLoading("")
        val params = Config.Http.buildParams()
        params["merchantId"] = Config.SP["merchantId", ""]
        params["startTime"] = startTime
        params["endTime"] = endTime
        Config.Http.dataApi.getMerchantStatistics(params)
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseTResult<ArrayMap<String, String>>>(){
                override fun onSuccess(data: BaseTResult<ArrayMap<String, String>>) {
                    hideLoading()
                    // A failed result only shows its message and does not return, so the fields
                    // below are still written and show "0" when data or a key is missing.
                    if (!data.isSuccess) {
                        toast(data.msg)
                    }

                    view!!.findViewById<TextView>(R.id.orderSum).text = data.data?.get("orderSum") ?: "0"
                    view!!.findViewById<TextView>(R.id.recordSum).text = data.data?.get("recordSum") ?: "0"
                    view!!.findViewById<TextView>(R.id.paySum).text = data.data?.get("paySum") ?: "0"
                    view!!.findViewById<TextView>(R.id.orderNum).text = data.data?.get("orderNum") ?: "0"
                }

                // Calls super first for the base handling and then hides the spinner, so a network
                // error does not leave the spinner showing.
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    hideLoading()
                }
            })
    }

    override fun bindEvent() {

    }
}
