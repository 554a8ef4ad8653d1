/*
 * Shows a dialog anchored to the bottom of the screen that lists the comments on one video and
 * lets the user post a new one. A caller opens it with show(id, callback), which stores the video
 * id, starts the loading indicator and fetches the comment list before the dialog itself appears;
 * the list is shown through EvaluateAdapter. The upload button sends the typed text for the same
 * id. On success it clears the input, fetches the list again and passes the returned word count to
 * the callback.
 */
package com.selretro.zyc.ui.video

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

import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.selretro.zyc.R
import com.selretro.zyc.base.BaseDialog
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.result.bean.EvaluateResult
import com.selretro.zyc.result.bean.VideoEvaluate

class VideoEvaluatePanel(context: Context):BaseDialog(context) {

    /**
     * Holds the last list delivered by getWordList; each successful fetch replaces it.
     */
    private lateinit var evaluates: List<VideoEvaluate>
    private lateinit var adapter: EvaluateAdapter
    /**
     * id and callback are lateinit and are set only in show(id, callback), so queryData or sendMsg
     * running before that call throws UninitializedPropertyAccessException.
     */
    private lateinit var callback:ISimpleCallback<Int>
    private lateinit var id:String
    init {
        // Full width, wrap-content height and bottom gravity make the dialog sit as a sheet along
        // the bottom edge.
        window?.setWindowAnimations(R.style.picker_dialog_anim)
        window?.setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
    }
    override fun getView(): Int {
      return  R.layout.demand_evaluate_panel_view
    }

    override fun reader(activity: Context, mView: View) {
        val popupWindow =PopupWindow(mView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true)
        popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        findViewById<TextView>(R.id.btnUpload).setOnClickListener {
            sendMsg()
        }
        adapter = EvaluateAdapter()
        findViewById<RecyclerView>(R.id.dataView).adapter = adapter
    }

    /**
     * Use this overload rather than the plain show(), because it supplies the id and callback that
     * both requests depend on.
     */
    fun show(id:String,callback:ISimpleCallback<Int>){
        this.id = id
        this.callback = callback
        // queryData hides the loading indicator in both onSuccess and onFail, so each call here is
        // matched by a hide.
        showLoading("")
        queryData()
        super.show()
    }
    private fun queryData(){
        Config.Http.dataApi
            .getWordList(Config.Http.buildParams().apply {
                put("videoId",id)
            })
            .compose(RxUtils.applySchedulers())
            .subscribe(object :XSubscriber<BaseListResult<VideoEvaluate>>(){
                override fun onSuccess(data: BaseListResult<VideoEvaluate>) {
                    evaluates = data.data
                    adapter.refresh(evaluates)
                    hideLoading()
                }

                override fun onFail(error: NetError) {
                    super.onFail(error)
                    hideLoading()
                }
            })
    }
    /**
     * Empty input sends nothing; text made only of spaces is not empty and is sent as it is.
     */
    private fun sendMsg(){
        val content =findViewById<EditText>(R.id.evContent).text.toString()
        if(content.isEmpty()){
            return
        }
        val params:ArrayMap<String,Any> = Config.Http.buildParams().apply {
            put("videoId",id)
            put("content",content)
        }

        Config.Http.dataApi.addVideoWord(params)
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<EvaluateResult>(){
                override fun onSuccess(data: EvaluateResult) {
                    // The server message is shown whether or not the post succeeded; a network
                    // failure goes to XSubscriber's default onFail, with no extra handling here.
                    ToastHelper.DEFAULT.show(data.msg)
                    if(data.isSuccess){
                        findViewById<EditText>(R.id.evContent).setText("")
                        // The list is fetched again, so the new comment appears only once the
                        // server returns it.
                        queryData()
                        callback.result(data.wordNum)
                    }
                }

            })
    }
    private class EvaluateAdapter: CommonLoadMoreAdapter<VideoEvaluate>(R.layout.demand_evaluate_adapter_view,R.layout.empty_view){
        override fun onBindMyViewHolder(holder: CommonViewHolder, item: VideoEvaluate, position: Int) {
            // Each row is one TextView: the user name plus a full-width colon in the theme color,
            // followed by the content in the text color, joined by a SpannableStringBuilder.
            val userName = SpannableString(item.user?.userName+"：")
            userName.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.themeColor)),0,
                userName.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            val content = SpannableString(item.content.toString())
            content.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.textColor)),0,
                content.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.getView<TextView>(R.id.tv_msg).apply {
                text = SpannableStringBuilder().append(userName).append(content)
            }
        }

    }

}
